/*
 * Parses six strings, appends the separately supplied expMod as a seventh value, and hands the
 * array to the callback.
 */
package emc.modassist.interactors

class ModCalculateV3InterActor constructor(private val callBack: IModCalculateV3InterActorCallBack) {

    fun loadCalcArray(fieldValueArray: Array<String>, expMod: Double) {
        val actualIncurredLosses = fieldValueArray[0].toDouble()
        val actualPrimaryLosses = fieldValueArray[1].toDouble()
        val expectedLosses = fieldValueArray[2].toDouble()
        val expectedPrimaryLosses = fieldValueArray[3].toDouble()
        val weightFactor = fieldValueArray[4].toDouble()
        val ballast = fieldValueArray[5].toDouble()

        // expMod is already a Double, so only the six field strings can fail to parse, and expMod
        // always lands at index 6.
        val newValArray = arrayOf(
            actualIncurredLosses,
            actualPrimaryLosses,
            expectedLosses,
            expectedPrimaryLosses,
            weightFactor,
            ballast,
            expMod
        )

        callBack.returnCalcArray(newValArray)
    }
}
