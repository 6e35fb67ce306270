package emc.modassist.interactors

class ModCalculateV5InterActor constructor(private val callBack: IModCalculateV5InterActorCallBack) {

    /**
     * Reads indices 0 to 5, as V3 and V4 do. Fewer than six entries, or a non-numeric one, throws
     * before the callback runs.
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val expectedExcess = fieldValueArray[0].toDouble()
        val expectedNormal = fieldValueArray[1].toDouble()
        val riskModifiedExcess = fieldValueArray[2].toDouble()
        val riskModifiedNormal = fieldValueArray[3].toDouble()
        val credibilityExcess = fieldValueArray[4].toDouble()
        val credibilityNormal = fieldValueArray[5].toDouble()

        val newValArray = arrayOf(
            expectedExcess,
            expectedNormal,
            riskModifiedExcess,
            riskModifiedNormal,
            credibilityExcess,
            credibilityNormal
        )

        callBack.returnCalcArray(newValArray)
    }
}
