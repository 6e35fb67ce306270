package emc.modassist.interactors

class ModCalculateV2InterActor constructor(private val callBack: IModCalculateV2InterActorCallBack) {

    /**
     * Needs at least five numeric strings. A shorter array throws IndexOutOfBoundsException, and a
     * bad number throws NumberFormatException.
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val numUnrounded = fieldValueArray[0].toDouble()
        val catastropheCosts0 = fieldValueArray[1].toDouble()
        val catastropheCosts50 = fieldValueArray[2].toDouble()
        val severityF = fieldValueArray[3].toDouble()
        val tabRate = fieldValueArray[4].toDouble()

        val newValArray = arrayOf(
            numUnrounded,
            catastropheCosts0,
            catastropheCosts50,
            severityF,
            tabRate
        )

        callBack.returnCalcArray(newValArray)
    }
}
