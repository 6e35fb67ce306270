package emc.modassist.interactors

class ModCalculateV4InterActor constructor(private val callBack: IModCalculateV4InterActorCallBack) {

    /**
     * All six strings are parsed before the callback fires. Any parse failure throws, so nothing
     * is returned.
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val socialMedia = fieldValueArray[0].toDouble()
        val noViolation = fieldValueArray[1].toDouble()
        val smokers = fieldValueArray[2].toDouble()
        val linkedAssociates = fieldValueArray[3].toDouble()
        val shifts = fieldValueArray[4].toDouble()
        val tabRate = fieldValueArray[5].toDouble()

        val newValArray = arrayOf(
            socialMedia,
            noViolation,
            smokers,
            linkedAssociates,
            shifts,
            tabRate
        )

        callBack.returnCalcArray(newValArray)
    }
}
