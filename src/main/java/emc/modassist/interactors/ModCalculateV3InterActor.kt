package emc.modassist.interactors

class ModCalculateV3InterActor constructor(private val callBack: IModCalculateV3InterActorCallBack) {

    /**
     * Parses six strings, then appends expMod as given, so the result has seven entries.
     */
    fun loadCalcArray(fieldValueArray: Array<String>, expMod: Double) {
        val piiFlag = fieldValueArray[0].toDouble()
        val numUnrounded = fieldValueArray[1].toDouble()
        val minModLosses = fieldValueArray[2].toDouble()
        val maxModLosses = fieldValueArray[3].toDouble()
        val dedMult = fieldValueArray[4].toDouble()
        val tabRate = fieldValueArray[5].toDouble()

        val newValArray = arrayOf(
            piiFlag,
            numUnrounded,
            minModLosses,
            maxModLosses,
            dedMult,
            tabRate,
            expMod
        )

        // Skipped entirely if any parse throws.
        callBack.returnCalcArray(newValArray)
    }
}
