package emc.modassist.helpers

class CalculateHelper {
    inner  class CalculateV1 {
        /**
         * Used to determine the experience mod using Version 1 of the calculation.
         */
        fun determineExperienceModValue(losses: Double, expectedLosses: Double): Double {

            // Only 0/0 gives NaN and maps to 0.0. A nonzero loss over zero expected losses still
            // returns Infinity.
            val value = losses / expectedLosses
            return if (value.isNaN()) 0.0 else value
        }
        /**
         * Used to determine the controllable mod using Version 1 of the calculation.
         */
        fun determineControllableModValue(actualControllable: Double, expectedControllable: Double): Double {

            // Same guard as the experience mod: 0/0 returns 0.0, and a nonzero value over zero
            // still returns Infinity.
            val value = actualControllable / expectedControllable
            return if (value.isNaN()) 0.0 else value
        }
        /**
         * Used to determine the total actual excess loss data.
         */
        fun determineActualRatableExcessValue(weighting: Double, actualExcessLoss: Double): Double { return weighting * actualExcessLoss }
        /**
         * Used to determine the total actual excess stabilizing data.
         */
        fun determineActualStabilizingValue(weighting: Double, expectedExcess: Double, ballast: Double): Double =  expectedExcess * (1 - weighting) + ballast

        /**
         * Used to determine the total actual losses for Version 1 of the calculation.
         */
        fun determineActualTotalsValue(actualPrimaryLoss: Double, excessLoss: Double, ballastValue: Double): Double = actualPrimaryLoss + excessLoss + ballastValue
        /**
         * Used to determine the total expected excess loss data.
         */
        fun determineExpectedRatableExcessValue(weighting: Double, expectedExcess: Double): Double { return weighting * expectedExcess }
        /**
         * Used to determine the total expected excess stabilizing data.
         */
        fun determineExpectedStabilizingValue(weighting: Double, expectedExcess: Double, ballast: Double): Double =  expectedExcess * (1 - weighting) + ballast

        /**
         * Used to determine the total expected losses for Version 1 of the calculation.
         */
        fun determineExpectedTotalsValue(expectedLosses: Double, expectedExcess: Double, ballastValue: Double): Double = expectedLosses + expectedExcess + ballastValue
    }
    inner class CalculateV2 {
        /**
         * Used to determine the mod values for the section utilizing Version 2.
         */
        fun determineIndividualModValue(actualLosses: Double, expectedLosses: Double, credibility: Double, limitCharge: Double): Double {

            // Blends actual and expected losses by credibility, then adds the limit charge. With
            // actual 100, expected 200, credibility 0.5 and limitCharge 0.1, this is (50 + 20 +
            // 100) / 200 = 0.85.
            val value = ((actualLosses * credibility)+(limitCharge * expectedLosses)+((1 - credibility)*expectedLosses)) / expectedLosses
            return if (value.isNaN()) 0.0 else value
        }
        /**
         * Used to determine the Version 2 mod value when the actual losses are zero.
         */
        fun determineModWithLoss(expectedLosses: Double, credibility: Double, limitCharge: Double): Double {

            // This is the same formula with actual losses fixed at zero, so it is the floor for
            // any loss amount. The sample figures give (0 + 20 + 100) / 200 = 0.6.
            val value = ((0.0 * credibility)+(limitCharge * expectedLosses)+((1 - credibility)*expectedLosses)) / expectedLosses
            return if (value.isNaN()) 0.0 else value
        }
        /**
         * Limits the Version 2 mod value to the minimum and maximum allowed by the prior year mod.
         */
        fun determineFinalModSet(actualLosses: Double, expectedLosses: Double, credibility: Double, limitCharge: Double, priorYearMod: Double): Double {
            var value = determineIndividualModValue(actualLosses, expectedLosses, credibility, limitCharge)
            val priorModMinimum = determineMinimumModValue(priorYearMod)
            val priorModMaximum = determineMaximumModValue(priorYearMod)

            // Clamps to 0.75 to 1.25 times the prior year mod. A prior mod of 1.2 allows 0.9
            // through 1.5.
            when  {
                value < priorModMinimum -> value = determineMinimumModValue(priorYearMod)
                value > priorModMaximum -> value = determineMaximumModValue(priorYearMod)
            }
            return value
        }
        /**
         * Used to determine the next year mod value for the section utilizing Version 2, never lower than the mod with zero losses.
         */
        fun determineNextYearMod(actualLosses: Double, expectedLosses: Double, credibility: Double, limitCharge: Double, priorYearMod: Double): Double {
            // Each projected year multiplies the clamped mod by 0.75 and then raises it to the
            // zero-loss mod. With prior mod 1.0 and the sample figures, 0.85 becomes 0.6375, which
            // stays above 0.6.
            val value = determineFinalModSet(actualLosses, expectedLosses, credibility, limitCharge, priorYearMod) * .75
            val zeroMod = determineModWithLoss(expectedLosses, credibility, limitCharge)
            return when {
                value < zeroMod -> zeroMod
                else -> value
            }
        }
        /**
         * Used to determine the second year mod value for the section utilizing Version 2, never lower than the mod with zero losses.
         */
        fun determineTwoYearMod(actualLosses: Double, expectedLosses: Double, credibility: Double, limitCharge: Double, priorYearMod: Double): Double {
            // This builds on the already floored next-year value, so the floor carries forward. In
            // the example 0.6375 * 0.75 = 0.478, which is lifted to 0.6.
            val value = determineNextYearMod(actualLosses, expectedLosses, credibility, limitCharge, priorYearMod) * .75
            val zeroMod = determineModWithLoss(expectedLosses, credibility, limitCharge)
            return when {
                value < zeroMod -> zeroMod
                else -> value
            }
        }
        /**
         * Used to determine the third year mod value for the section utilizing Version 2, never lower than the mod with zero losses.
         */
        fun determineThreeYearMod(actualLosses: Double, expectedLosses: Double, credibility: Double, limitCharge: Double, priorYearMod: Double): Double {
            // Once a year hits the floor, every later year returns the zero-loss mod again,
            // because 0.6 * 0.75 is below 0.6.
            val value = determineTwoYearMod(actualLosses, expectedLosses, credibility, limitCharge, priorYearMod) * .75
            val zeroMod = determineModWithLoss(expectedLosses, credibility, limitCharge)
            return when {
                value < zeroMod -> zeroMod
                else -> value
            }
        }
        /**
         * Used to determine the maximum mod value allowed from the prior year mod for the section utilizing Version 2.
         */
        fun determineMaximumModValue(priorYearMod: Double): Double {
            return priorYearMod * 1.25
        }
        /**
         * Used to determine the minimum mod value allowed from the prior year mod for the section utilizing Version 2.
         */
        fun determineMinimumModValue(priorYearMod: Double): Double {
            return priorYearMod * .75
        }
    }
    inner class CalculateV3 {
        /**
         * Used to determine the experience mod using version 3 of the calculation.
         */
        fun determineExpMod(actualIncurredLosses: Double, actualPrimaryLosses: Double, expectedLosses: Double, expectedPrimaryLosses: Double, weightFactor: Double, ballast: Double): Double {
            // The expected excess is the share of expected losses above the primary part. Its
            // unweighted remainder, (1 - weightFactor), is added to both sides as a stabilizing
            // value.
            val expectedRatableExcessValue = (expectedLosses - expectedPrimaryLosses)
            val actualStabilizingValue = expectedRatableExcessValue * (1 - weightFactor)
            // For expected 1000, expected primary 300, weight 0.2, ballast 500, actual 800 and
            // actual primary 200, the result is (200 + 500 + 120 + 560) / (300 + 500 + 140 + 560)
            // = 1380 / 1500 = 0.92. The denominator always equals expectedLosses + ballast.
            val createdValue =  (actualPrimaryLosses + ballast + ((actualIncurredLosses - actualPrimaryLosses) * weightFactor) + actualStabilizingValue) / (expectedPrimaryLosses + ballast + (expectedRatableExcessValue * weightFactor) + actualStabilizingValue)

            return if (createdValue.isNaN()) 0.0 else createdValue

        }
        /**
         * Used to determine the controllable mod using version 3 of the calculation.
         */
        fun determineControllableMod(actualIncurredLosses: Double, actualPrimaryLosses: Double, expectedLosses: Double, expectedPrimaryLosses: Double, weightFactor: Double, ballast: Double): Double {

            // Controllable is the experience mod minus the zero-loss mod. The example gives 0.92 -
            // 0.7067 = 0.2133.
            return determineExpMod(actualIncurredLosses, actualPrimaryLosses, expectedLosses, expectedPrimaryLosses, weightFactor, ballast) - determineMinimumMod(expectedLosses, expectedPrimaryLosses, weightFactor, ballast)
        }
        /**
         * Used to determine the non controllable mod using version 3 of the calculation.
         */
        fun determineMinimumMod(expectedLosses: Double, expectedPrimaryLosses: Double, weightFactor: Double, ballast: Double): Double  {
            // Actual losses are fixed at zero, so only ballast and stabilizing value remain in the
            // numerator. The example gives (500 + 560) / 1500 = 0.7067.
            val primaryLoss = 0.0
            val totalLoss = 0.0
            val expectedRatableExcessValue= (expectedLosses - expectedPrimaryLosses)
            val stabilizingValue = expectedRatableExcessValue * (1 - weightFactor)

            val createdValue = (primaryLoss + ballast + (totalLoss * weightFactor) + stabilizingValue) / (expectedPrimaryLosses + ballast + (expectedRatableExcessValue * weightFactor) + stabilizingValue)
            return if (createdValue.isNaN()) 0.0 else createdValue
        }

        /**
         * Finds the ratable excess losses in the current year using version 3 of the calculation.
         * @param actualIncurredLosses the losses that have been charged to the employers accounts.
         * @param actualPrimaryLosses the primary losses that have been charged to the employers account.
         * @param weightFactor the weighting for the current year.
         */
        fun determineRatableExcess(actualIncurredLosses: Double, actualPrimaryLosses: Double, weightFactor: Double): Double {
            return (actualIncurredLosses - actualPrimaryLosses) * weightFactor
        }
    }
    inner class CalculateV4 {
        /**
         * Used to determine the experience mod using version 4 of the calculation.
         */
        fun determineExperienceMod(actualIncurredLosses: Double, actualPrimaryLosses: Double, expectedLosses: Double, expectedPrimaryLosses: Double, credibilityPrimary: Double, credibilityExcess: Double): Double {
            val oneMod = 1.0
            // Primary and excess are each credibility-weighted between actual and expected. For
            // expected 1000, primary 300, actual 800, actual primary 200, credibilityPrimary 0.5
            // and credibilityExcess 0.2, this is (100 + 150 + 120 + 560) / 1000 = 0.93.
            val createdValue = ((actualPrimaryLosses * credibilityPrimary)+ (expectedPrimaryLosses * (oneMod - credibilityPrimary)) + (credibilityExcess *(actualIncurredLosses - actualPrimaryLosses)) +  ((expectedLosses - expectedPrimaryLosses ) * (oneMod - credibilityExcess))) / expectedLosses
            return if (createdValue.isNaN()) 0.0 else createdValue

        }
        /**
         * Used to determine the loss free rating using version 4 of the calculation.
         */
        fun determineLossFreeRating(expectedLosses: Double, expectedPrimaryLosses: Double, credibilityPrimary: Double, credibilityExcess: Double): Double  {
            val zeroMod = 0.0
            val oneMod = 1.0
            // This keeps only the expected terms, which equals the experience mod at zero actual
            // losses. The example gives (150 + 560) / 1000 = 0.71.
            val createdValue = ((zeroMod * credibilityPrimary)+ (expectedPrimaryLosses * (oneMod - credibilityPrimary)) + (credibilityExcess * zeroMod) +  ((expectedLosses - expectedPrimaryLosses ) * (oneMod - credibilityExcess))) / expectedLosses
            return if (createdValue.isNaN()) 0.0 else createdValue
        }
        /**
         * Used to determine the controllable mod using version 4 of the calculation.
         */
        fun determineControllableMod(actualIncurredLosses: Double, actualPrimaryLosses: Double, expectedLosses: Double, expectedPrimaryLosses: Double, credibilityPrimary: Double, credibilityExcess: Double): Double {

            // With the figures above this is 0.93 - 0.71 = 0.22.
            return determineExperienceMod(actualIncurredLosses, actualPrimaryLosses, expectedLosses, expectedPrimaryLosses, credibilityPrimary, credibilityExcess) - determineLossFreeRating(expectedLosses, expectedPrimaryLosses, credibilityPrimary, credibilityExcess)
        }
        /**
         * Finds the ratable excess losses in the current year using version 4 of the calculation.
         * @param actualIncurredLosses the losses that have been charged to the employers accounts.
         * @param actualPrimaryLosses the primary losses that have been charged to the employers account.
         * @param credibilityExcess the weighting applied to the excess losses.
         */
        fun determineRatableExcess(actualIncurredLosses: Double, actualPrimaryLosses: Double, credibilityExcess: Double): Double {
            return (actualIncurredLosses - actualPrimaryLosses) * credibilityExcess
        }
    }
    inner class CalculateV5 {
        /**
         * Used to determine the experience mod using version 5 of the calculation.
         */
        fun determineExperienceModV5(expectedExcess: Double, expectedNormal: Double, riskModifiedExcess: Double, riskModifiedNormal: Double, credibilityExcess: Double, credibilityNormal: Double): Double {
            val oneMod: Double = 1.0
            // Excess 600, normal 400, risk-modified 500 and 300, credibility 0.3 and 0.6 give (150
            // + 180 + 420 + 160) / 1000 = 0.91.
            val createdValue: Double =((riskModifiedExcess * credibilityExcess) + (riskModifiedNormal * credibilityNormal) + (expectedExcess * (oneMod - credibilityExcess)) + (expectedNormal * (oneMod - credibilityNormal))) / (expectedExcess + expectedNormal)

            return if (createdValue.isNaN()) 0.0 else createdValue
        }
        /**
         * Used to find the minimum losses using version 5 of the calculation.
         */
        fun determineMinimumMod(expectedExcess: Double, expectedNormal: Double, credibilityExcess: Double, credibilityNormal: Double): Double {
            val zeroMod = 0.0
            val oneMod = 1.0
            // Risk-modified values are dropped, so the result is the mod at zero losses. The
            // example gives (420 + 160) / 1000 = 0.58.
            val createdValue: Double = (0 + zeroMod + (expectedExcess * (oneMod - credibilityExcess)) + (expectedNormal * (oneMod - credibilityNormal))) / (expectedExcess + expectedNormal)
            return if (createdValue.isNaN()) 0.0 else createdValue
        }
        /**
         * Used to display the controllable mod using version 5 of the calculation.
         */
        fun determineControllableMod(expectedExcess: Double, expectedNormal: Double, riskModifiedExcess: Double, riskModifiedNormal: Double, credibilityExcess: Double, credibilityNormal: Double): Double{
            return determineExperienceModV5(expectedExcess, expectedNormal, riskModifiedExcess, riskModifiedNormal, credibilityExcess, credibilityNormal) - determineMinimumMod(expectedExcess, expectedNormal, credibilityExcess, credibilityNormal)
        }
        /**
         * Determines the total expected losses multiplied by the experience mod rounded to three decimals.
         */
        fun determineFinalLossesAtNoChange(expectedExcess: Double, expectedNormal: Double, riskModifiedExcess: Double, riskModifiedNormal: Double, credibilityExcess: Double, credibilityNormal: Double) : Double {
            val modifier = 1000.0
            // The mod is scaled by 1000 and rounded with Math.rint, which sends ties to the even
            // integer. A mod of 0.91049 becomes 0.910, and 0.9105 also becomes 0.910.
            var roughMod = (determineExperienceModV5(expectedExcess, expectedNormal, riskModifiedExcess, riskModifiedNormal, credibilityExcess, credibilityNormal) * modifier)
            roughMod = Math.rint(roughMod)
            val creationValue = roughMod / modifier
            // The rounded mod is applied to total expected losses. The example gives 1000 * 0.910
            // = 910.
            return (expectedExcess + expectedNormal) * creationValue
        }
    }
}
