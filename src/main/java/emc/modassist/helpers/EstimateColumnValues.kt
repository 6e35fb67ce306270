/*
 * Builds two 11-entry tables of candidate values and one lower bound, as pure functions with no
 * shared state. determinePrimePlusExcess scales a single value by falling factors from 2 down to
 * 0. determineControllableModPlusExpMod steps a base value from plus to minus the full
 * controllable amount. determineMinimumMod returns the same number as the last entry of that
 * second table.
 */
package emc.modassist.helpers

class EstimateColumnValues {

    /**
     * Index j takes factor 2, 1.75, 1.5, 1.25, 1.1, 1, .9, .75, .5, .25, 0 in turn, so index 5
     * holds the input unchanged. For example, 100 gives [200, 175, 150, 125, 110, 100, 90, 75, 50,
     * 25, 0].
     */
    fun determinePrimePlusExcess(zeroPrimeValue: Double): DoubleArray {
        val array = DoubleArray(11)
        for (j in array.indices) {
            when (j) {
                0 -> {
                    array[j] = 2 * zeroPrimeValue
                }
                1 -> {
                    array[j] = 1.75 * zeroPrimeValue
                }
                2 -> {
                    array[j] = 1.5 * zeroPrimeValue
                }
                3 -> {
                    array[j] = 1.25 * zeroPrimeValue
                }
                4 -> {
                    array[j] = 1.1 * zeroPrimeValue
                }
                5 -> {
                    array[j] = 1 * zeroPrimeValue
                }
                6 -> {
                    array[j] = .9 * zeroPrimeValue
                }
                7 -> {
                    array[j] = .75 * zeroPrimeValue
                }
                8 -> {
                    array[j] = .5 * zeroPrimeValue
                }
                9 -> {
                    array[j] = .25 * zeroPrimeValue
                }
                10 -> {
                    array[j] = 0 * zeroPrimeValue
                }
            }
        }

        return array
    }

    /**
     * The controllable amount is weighted from +1 down to -1, symmetrically around index 5, which
     * holds passedExperienceMod alone. For example, controllableMod 0.2 and passedExperienceMod
     * 1.0 give 1.2, 1.15, 1.1, 1.05, 1.02, 1.0, 0.98, 0.95, 0.9, 0.85, 0.8.
     */
    fun determineControllableModPlusExpMod(controllableMod: Double, passedExperienceMod: Double): DoubleArray {
        val array = DoubleArray(11)
        for (j in array.indices) {
            when (j) {
                0 -> {
                    array[j] = 1 * controllableMod + passedExperienceMod
                }
                1 -> {
                    array[j] = .75 * controllableMod + passedExperienceMod
                }
                2 -> {
                    array[j] = passedExperienceMod + .5 * controllableMod
                }
                3 -> {
                    array[j] = passedExperienceMod + .25 * controllableMod
                }
                4 -> {
                    array[j] = passedExperienceMod + .1 * controllableMod
                }
                5 -> {
                    array[j] = passedExperienceMod + 0 * controllableMod
                }
                6 -> {
                    array[j] = passedExperienceMod + -.1 * controllableMod
                }
                7 -> {
                    array[j] = -.25 * controllableMod + passedExperienceMod
                }
                8 -> {
                    array[j] = -.5 * controllableMod + passedExperienceMod
                }
                9 -> {
                    array[j] = -.75 * controllableMod + passedExperienceMod
                }
                10 -> {
                    array[j] = -1 * controllableMod + passedExperienceMod
                }
            }
        }
        return array
    }


    /**
     * Its parameter order is the reverse of determineControllableModPlusExpMod. With the same
     * values, for example 1.0 and 0.2, it returns 0.8, matching index 10 of that table.
     */
    fun determineMinimumMod(passedExperienceMod: Double, controllableMod: Double): Double {
        return passedExperienceMod - controllableMod
    }
}
