/*
 * Converts five strings to Doubles and passes them, unchanged and in order, to the constructor's
 * callback.
 */
package emc.modassist.interactors

class ModCalculateV2InterActor constructor(private val callBack: IModCalculateV2InterActorCallBack) {

    /**
     * Reads indices 0 to 4. Fewer entries throw ArrayIndexOutOfBoundsException, and the callback
     * is then skipped.
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val actualLosses = fieldValueArray[0].toDouble()
        val expectedLosses = fieldValueArray[1].toDouble()
        val credibility = fieldValueArray[2].toDouble()
        val limitCharge = fieldValueArray[3].toDouble()
        val priorYearMod = fieldValueArray[4].toDouble()

        val newValArray = arrayOf(
            actualLosses,
            expectedLosses,
            credibility,
            limitCharge,
            priorYearMod
        )

        callBack.returnCalcArray(newValArray)
    }
}
