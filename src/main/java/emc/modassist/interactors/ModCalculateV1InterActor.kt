/*
 * Parses nine strings into Doubles and hands them, in the same order, to the callback passed to
 * the constructor. The conversion runs synchronously within loadCalcArray, and nothing is kept
 * between calls.
 */
package emc.modassist.interactors

class ModCalculateV1InterActor constructor(private val callBack: IModCalculateV1InterActorCallBack) {

    /**
     * Needs at least nine entries, and indices past 8 are ignored. A short array, or a blank or
     * non-numeric entry, throws before the callback runs.
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val weighting = fieldValueArray[0].toDouble()
        val expectedLosses = fieldValueArray[1].toDouble()
        val expectedExcessLosses = fieldValueArray[2].toDouble()
        val actualIncurredLosses = fieldValueArray[3].toDouble()
        val expectedPrimaryLosses = fieldValueArray[4].toDouble()
        val actualExcessLosses = fieldValueArray[5].toDouble()
        val ballast = fieldValueArray[6].toDouble()
        val actualLimitedLosses = fieldValueArray[7].toDouble()
        val actualPrimaryLosses = fieldValueArray[8].toDouble()

        val newValArray = arrayOf(
            weighting,
            expectedLosses,
            expectedExcessLosses,
            actualIncurredLosses,
            expectedPrimaryLosses,
            actualExcessLosses,
            ballast,
            actualLimitedLosses,
            actualPrimaryLosses
        )

        callBack.returnCalcArray(newValArray)
    }
}
