package emc.modassist.helpers

/**
 * Builds the 11-entry columns used for estimate tables. Index 5 always holds the unchanged base
 * value.
 */
class EstimateColumnValues {

    /**
     * Returns zeroPrimeValue times factors falling from 2 to 0. For 1000 the column is 2000, 1750,
     * 1500, 1250, 1100, 1000, 900, 750, 500, 250, 0. A negative input reverses the order.
     */
    fun determinePrimePlusExcess(zeroPrimeValue: Double): DoubleArray {
        // The size 11 must match the when branches 0..10; an index with no branch would stay 0.0.
        val array = DoubleArray(11)
        val stdPremFilterVal = zeroPrimeValue
        for (j in array.indices) {
            when (j) {
                0 -> {
                    array[j] = 2 * stdPremFilterVal
                }
                1 -> {
                    val answer = 1.75 * stdPremFilterVal
                    array[j] = answer
                }
                2 -> {
                    val answer = 1.5 * stdPremFilterVal
                    array[j] = answer
                }
                3 -> {
                    val answer = 1.25 * stdPremFilterVal
                    array[j] = answer
                }
                4 -> {
                    val answer = 1.1 * stdPremFilterVal
                    array[j] = answer
                }
                5 -> {
                    val answer = 1 * stdPremFilterVal
                    array[j] = answer
                }
                6 -> {
                    val answer = .9 * stdPremFilterVal
                    array[j] = answer
                }
                7 -> {
                    val answer = .75 * stdPremFilterVal
                    array[j] = answer
                }
                8 -> {
                    val answer = .5 * stdPremFilterVal
                    array[j] = answer
                }
                9 -> {
                    val answer = .25 * stdPremFilterVal
                    array[j] = answer
                }
                10 -> {
                    val answer = 0 * stdPremFilterVal
                    array[j] = answer
                }
            }
        }

        return array
    }

    /**
     * Adds controllableMod, scaled by factors from 1 down to -1, to passedExperienceMod. For
     * experience 0.95 and controllable 0.20 the column is 1.15 at index 0, 0.95 at index 5 and
     * 0.75 at index 10.
     */
    fun determineControllableModPlusExpMod(controllableMod: Double, passedExperienceMod: Double): DoubleArray {
        val array = DoubleArray(11)
        val controllableModFilterVal = controllableMod
        val expModFilterValue = passedExperienceMod
        for (j in array.indices) {
            when (j) {
                0 -> {
                    val answer = expModFilterValue
                    array[j] = 1 * controllableModFilterVal + answer
                }
                1 -> {
                    val answer = expModFilterValue
                    array[j] = .75 * controllableModFilterVal + answer
                }
                2 -> {
                    val answer = .5 * controllableModFilterVal
                    array[j] = expModFilterValue + answer
                }
                3 -> {
                    val answer = .25 * controllableModFilterVal
                    array[j] = expModFilterValue + answer
                }
                4 -> {
                    val answer = .1 * controllableModFilterVal
                    array[j] = expModFilterValue + answer
                }
                5 -> {
                    val answer = 0 * controllableModFilterVal
                    array[j] = expModFilterValue + answer
                }
                6 -> {
                    val answer = -.1 * controllableModFilterVal
                    array[j] = expModFilterValue + answer
                }
                7 -> {
                    val answer = expModFilterValue
                    array[j] = -.25 * controllableModFilterVal + answer
                }
                8 -> {
                    val answer = expModFilterValue
                    array[j] = -.5 * controllableModFilterVal + answer
                }
                9 -> {
                    val answer = expModFilterValue
                    array[j] = -.75 * controllableModFilterVal + answer
                }
                10 -> {
                    val answer = expModFilterValue
                    array[j] = -1 * controllableModFilterVal + answer
                }
            }
        }
        return array
    }


    /**
     * Takes the experience mod first, unlike determineControllableModPlusExpMod. The result equals
     * index 10 of that column. Nothing clamps it, so it can go below zero.
     */
    fun determineMinimumMod(passedExperienceMod: Double, controllableMod: Double): Double {
        val expModFilterValue = passedExperienceMod
        val controllableModFilterVal = controllableMod
        return expModFilterValue - controllableModFilterVal
    }
}
