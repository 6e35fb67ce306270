package emc.modassist.interactors

class ModCalculateV5InterActor constructor(private val callBack: IModCalculateV5InterActorCallBack) {

    /**
     * Index 5 is tabRate, as in V3 and V4. Fewer than six entries, or a non-numeric one, throws
     * before the callback runs.
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val psfImmersion = fieldValueArray[0].toDouble()
        val auditorTraining = fieldValueArray[1].toDouble()
        val postpLitigation = fieldValueArray[2].toDouble()
        val notPostpLitigation = fieldValueArray[3].toDouble()
        val maxNegDev = fieldValueArray[4].toDouble()
        val tabRate = fieldValueArray[5].toDouble()

        val newValArray = arrayOf(
            psfImmersion,
            auditorTraining,
            postpLitigation,
            notPostpLitigation,
            maxNegDev,
            tabRate
        )

        callBack.returnCalcArray(newValArray)
    }
}
