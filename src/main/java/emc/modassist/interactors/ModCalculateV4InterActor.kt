/*
 * Parses six strings into Doubles in input order and forwards them through the callback given at
 * construction. No state is kept.
 */
package emc.modassist.interactors

class ModCalculateV4InterActor constructor(private val callBack: IModCalculateV4InterActorCallBack) {

    /**
     * Needs at least six entries. For example, ["10","4","8","3","0.5","0.2"] yields [10.0, 4.0,
     * 8.0, 3.0, 0.5, 0.2].
     */
    fun loadCalcArray(fieldValueArray: Array<String>) {
        val actualIncurredLosses = fieldValueArray[0].toDouble()
        val actualPrimaryLosses = fieldValueArray[1].toDouble()
        val expectedLosses = fieldValueArray[2].toDouble()
        val expectedPrimaryLosses = fieldValueArray[3].toDouble()
        val credibilityPrimary = fieldValueArray[4].toDouble()
        val credibilityExcess = fieldValueArray[5].toDouble()

        val newValArray = arrayOf(
            actualIncurredLosses,
            actualPrimaryLosses,
            expectedLosses,
            expectedPrimaryLosses,
            credibilityPrimary,
            credibilityExcess
        )

        callBack.returnCalcArray(newValArray)
    }
}
