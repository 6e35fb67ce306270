package emc.modassist.interactors

class ModCalculateV1InterActor constructor(private val callBack: IModCalculateV1InterActorCallBack) {

    /**
     * Needs at least nine numeric strings, and any extras are ignored. An empty or non-numeric
     * entry throws NumberFormatException.
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val numUnrounded = fieldValueArray[0].toDouble()
        val years = fieldValueArray[1].toDouble()
        val attachedRiskPerc0 = fieldValueArray[2].toDouble()
        val detachedRiskPerc0 = fieldValueArray[3].toDouble()
        val incurredEmr0 = fieldValueArray[4].toDouble()
        val incurredEmr30 = fieldValueArray[5].toDouble()
        val credEmr0 = fieldValueArray[6].toDouble()
        val lossCostMul = fieldValueArray[7].toDouble()
        val tabRate = fieldValueArray[8].toDouble()

        val newValArray = arrayOf(
            numUnrounded,
            years,
            attachedRiskPerc0,
            detachedRiskPerc0,
            incurredEmr0,
            incurredEmr30,
            credEmr0,
            lossCostMul,
            tabRate
        )

        // Runs synchronously and only once, after all nine values have parsed.
        callBack.returnCalcArray(newValArray)
    }
}
