package emc.modassist.helpers

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import emc.modassist.R
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Every calc method looks up views and colors through the mView Activity it is given, not through
 * this instance, and the fields below hold state for a single call.
 */
class CalculateViewLandHelper : AppCompatActivity() {
    val activity: Activity = this
    /**
     * Starts at 1 and is replaced by SmartModModelHelper's version on each dataEnteredChanged
     * call, which picks the rows to compare.
     */
    private var versionDisplay = 1
    /**
     * Read from SmartModModelHelper at the start of V1 and V3; when true, the saved mod replaces
     * passMod for that call.
     */
    private var limited: Boolean = false
    /**
     * Assigned at the start of V1 and V3 before any read; the local expMod in V4 shadows it and
     * leaves it untouched.
     */
    private lateinit var expMod: String

    /**
     * Reads indices 0, 2, 4, 5, 6 and 8, so the array needs at least nine entries. Rows two and
     * three hold actual and expected figures, row seven the mod, row eight the minimum, row nine
     * the controllable part and row ten a fixed stabilizer.
     */
    fun calcPopulateV1 (fieldValueArray: Array<String>, mView: Activity, passMod: String){
        val weighting = fieldValueArray[0].toDouble()
        val expectedExcess = fieldValueArray[2].toDouble()
        val expectedPrimaryLosses = fieldValueArray[4].toDouble()
        val actualExcessLosses = fieldValueArray[5].toDouble()
        val ballast = fieldValueArray[6].toDouble()
        val actualPrimaryLosses = fieldValueArray[8].toDouble()

        expMod = passMod
        limited = SmartModModelHelper().getLimited()
        // A limited state kept from an earlier call overrides passMod, so the previously shown mod
        // is compared again.
        if (limited == true){
            expMod = SmartModModelHelper().getSavedExpMod()
        }
        var doubleExpMod = 0.0
        // An empty mod leaves doubleExpMod at 0.0, and the empty branch below then shows the
        // computed mod without comparing.
        if (expMod.isNotEmpty()){
            doubleExpMod = expMod.toDouble()
        }

        // Uses the default locale with grouping and no decimals, so in a US locale 1234.6 shows as
        // "1,235".
        val formatter = NumberFormat.getNumberInstance()
        formatter.maximumFractionDigits = 0
        val frmtrmoney = NumberFormat.getNumberInstance()
        frmtrmoney.maximumFractionDigits = 2
        // Two-decimal mod format with locale symbols, e.g. 0.8167 shows "0.82"; a comma-decimal
        // locale yields "0,82", which some rows turn back into a dot.
        val expModFmt = DecimalFormat("#0.00")

        //Row 2
        val twoTwo = formatter.format(actualPrimaryLosses)
        mView.findViewById<TextView>(R.id.twoTwo).text = twoTwo
        // The unweighted share of expected loss. With expectedExcess 1000 and weighting 0.3 this
        // gives 700, and ballast is added before display in rows two and three.
        val twoThreeTemp = expectedExcess * (1-weighting)
        val twoThree = formatter.format(twoThreeTemp + ballast)
        mView.findViewById<TextView>(R.id.twoThree).text = twoThree
        // The weighted actual excess, e.g. 2000 actual excess at weighting 0.3 gives 600.
        val twoFour = formatter.format(actualExcessLosses*weighting)
        mView.findViewById<TextView>(R.id.twoFour).text = twoFour
        // The same three column values shown in row two feed this total, and the total becomes the
        // numerator of the mod in row seven.
        val determineActualTotalsValue = CalculateHelper().CalculateV1().determineActualTotalsValue(actualPrimaryLosses,twoThreeTemp + ballast, actualExcessLosses*weighting)
        val twoFive = formatter.format(determineActualTotalsValue)
        mView.findViewById<TextView>(R.id.twoFive).text = twoFive
        //Row 3
        val threeTwo = formatter.format(expectedPrimaryLosses)
        mView.findViewById<TextView>(R.id.threeTwo).text = threeTwo
        // Row three repeats row two's ballast-added value, so both totals share that term.
        mView.findViewById<TextView>(R.id.threeThree).text = formatter.format(twoThreeTemp + ballast)
        val threeFour = formatter.format(expectedExcess*weighting)
        mView.findViewById<TextView>(R.id.threeFour).text = threeFour
        val determineExpectedTotalsValue = CalculateHelper().CalculateV1().determineExpectedTotalsValue(expectedPrimaryLosses, twoThreeTemp + ballast, expectedExcess*weighting)
        val threeFive = formatter.format(determineExpectedTotalsValue)
        mView.findViewById<TextView>(R.id.threeFive).text = threeFive
        //Row 7
        formatter.maximumFractionDigits = 3
        // Only 0/0 produces NaN, which is replaced by 0.0; a non-zero actual total over a zero
        // expected total stays Infinity.
        var determineExperienceMod = determineActualTotalsValue/ determineExpectedTotalsValue
        if (determineExperienceMod.isNaN()) {
            determineExperienceMod = 0.0
        }
        var modCheck = 0.0
        // In V1, a change between the passed strings and the edit fields leads to comparing the
        // computed mod with expMod, while no change shows the computed mod directly.
        if (dataEnteredChanged(fieldValueArray[0], "",fieldValueArray[1], "",fieldValueArray[2], fieldValueArray[3],fieldValueArray[4], "",fieldValueArray[5], mView) == true){
            if (expMod.isEmpty()){
                modCheck = determineExperienceMod
                SmartModModelHelper().setNewLimited(false)
                SmartModModelHelper().setSavedExpMod("")
                mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(determineExperienceMod)
            }
            else {
                // Tolerance is 0.019 either way: a passed 1.05 against a computed 1.02 differs by
                // 0.03, so 1.05 is shown in red, while 1.03 against 1.02 shows 1.02.
                if ((doubleExpMod - determineExperienceMod) > 0.019 || (doubleExpMod - determineExperienceMod) < -0.019){
                    modCheck = doubleExpMod
                    mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(doubleExpMod)
                    mView.findViewById<TextView>(R.id.sevenTwo).setTextColor(ContextCompat.getColor(mView, R.color.red))
                    // Storing the flag and mod makes the next V1 or V3 call reuse this mod through
                    // the limited check at the start.
                    SmartModModelHelper().setNewLimited(true)
                    SmartModModelHelper().setSavedExpMod(expMod)
                    DialogsHelper().modLimitedDialog(mView)
                }
                else{
                    modCheck = determineExperienceMod
                    SmartModModelHelper().setNewLimited(false)
                    SmartModModelHelper().setSavedExpMod("")
                    mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(determineExperienceMod)
                    mView.findViewById<TextView>(R.id.sevenTwo).setTextColor(ContextCompat.getColor(mView, R.color.mainTextColor))
                }
            }
        }
        else {
            modCheck = determineExperienceMod
            SmartModModelHelper().setNewLimited(false)
            SmartModModelHelper().setSavedExpMod("")
            // Replacing the comma keeps a dot decimal separator in this row under comma-decimal
            // locales.
            mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(determineExperienceMod).replace(',', '.')
            mView.findViewById<TextView>(R.id.sevenTwo).setTextColor(ContextCompat.getColor(mView, R.color.mainTextColor))
        }
        //Row 8
        var minimumMod = CalculateHelper().CalculateV1().determineControllableModValue(twoThreeTemp + ballast, determineExpectedTotalsValue)
        if(minimumMod.isNaN()){minimumMod = 0.0}
        val eightTwo = expModFmt.format(minimumMod).replace(',', '.')
        mView.findViewById<TextView>(R.id.eightTwo).text = eightTwo
        //Row 9
        val controllableMod =  (modCheck - minimumMod)
        val nineTwo =  expModFmt.format(controllableMod).replace(',', '.')
        mView.findViewById<TextView>(R.id.nineTwo).text = nineTwo
        //Row 10
        val tenTwo = "1.00"
        mView.findViewById<TextView>(R.id.tenTwo).text = tenTwo
    }

    /**
     * Needs five entries and shows three decimals; unlike V1 and V3 it neither reads nor changes
     * the limited state.
     */
    fun calcPopulateV2 (fieldValueArray: Array<String>, mView: Activity){
        val actualLosses = fieldValueArray[0].toDouble()
        val expectedLosses = fieldValueArray[1].toDouble()
        val credibility = fieldValueArray[2].toDouble()
        val limitCharge = fieldValueArray[3].toDouble()
        val priorYearMod = fieldValueArray[4].toDouble()
        val formatter = NumberFormat.getNumberInstance()
        val expModFmt = DecimalFormat("#0.000")
        formatter.maximumFractionDigits = 0
        val determineIndividualModValue =
            CalculateHelper().CalculateV2().determineIndividualModValue(actualLosses, expectedLosses, credibility, limitCharge)
        val individualMod = expModFmt.format(determineIndividualModValue)
        mView.findViewById<TextView>(R.id.v2Line3).text = individualMod
        mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(priorYearMod)
        // The bounds are 75% and 125% of the prior mod, e.g. a prior mod of 1.2 gives 0.900 and
        // 1.500.
        val modLow = priorYearMod * 0.75
        mView.findViewById<TextView>(R.id.eightTwo).text = expModFmt.format(modLow)
        val modHigh = priorYearMod * 1.25
        mView.findViewById<TextView>(R.id.nineTwo).text = expModFmt.format(modHigh)
        // Keep the individual mod between the low and high limits
        var modBounded = modLow
        if (!(determineIndividualModValue < modLow)) {
            modBounded = if (determineIndividualModValue > modHigh) modHigh else determineIndividualModValue
        }
        mView.findViewById<TextView>(R.id.tenTwoVTwo).text = expModFmt.format(modBounded)
        // Table B
        val x = (0*credibility) + (limitCharge*expectedLosses) + ((1-credibility)*expectedLosses)
        val y = expectedLosses
        var lossFreeMod = x / y
        if (lossFreeMod.isNaN()) {lossFreeMod = 0.0}
        // The first table B row is fixed text, not computed.
        mView.findViewById<TextView>(R.id.oneElevenATwo).text = "1.000"
        mView.findViewById<TextView>(R.id.oneElevenBTwo).text = expModFmt.format(lossFreeMod)
        // The outlook rows are the phone's: the final mod times 0.75 a year, floored at the no-loss mod.
        val calcV2 = CalculateHelper().CalculateV2()
        mView.findViewById<TextView>(R.id.oneElevenCTwo).text = expModFmt.format(calcV2.determineNextYearMod(actualLosses, expectedLosses, credibility, limitCharge, priorYearMod))
        mView.findViewById<TextView>(R.id.oneElevenDTwo).text = expModFmt.format(calcV2.determineTwoYearMod(actualLosses, expectedLosses, credibility, limitCharge, priorYearMod))
        mView.findViewById<TextView>(R.id.oneElevenETwo).text = expModFmt.format(calcV2.determineThreeYearMod(actualLosses, expectedLosses, credibility, limitCharge, priorYearMod))
    }

    /**
     * context is used only to show the limit dialog; mView supplies views and colors. Needs six
     * entries.
     */
    fun calcPopulateV3 (fieldValueArray: Array<String>, context: Activity, mView: Activity, passMod: String) {
        val experienceModView =  mView.findViewById<TextView>(R.id.sevenTwo)
        val minimumModView = mView.findViewById<TextView>(R.id.eightTwo)
        val controllableModView = mView.findViewById<TextView>(R.id.nineTwo)
        val expStabView = mView.findViewById<TextView>(R.id.tenTwo)
        val actualIncurredLosses = fieldValueArray[0].toDouble()
        //Default to zero
        val zeroLosses = 0.0
        val actualPrimaryLosses = fieldValueArray[1].toDouble()
        val expectedLosses = fieldValueArray[2].toDouble()
        val expectedPrimaryLosses = fieldValueArray[3].toDouble()
        val weightFactor = fieldValueArray[4].toDouble()
        val ballast = fieldValueArray[5].toDouble()

        expMod = passMod
        limited = SmartModModelHelper().getLimited()
        if (limited == true){
            expMod = SmartModModelHelper().getSavedExpMod()
        }
        var doubleExpMod = 0.0
        if (expMod.isNotEmpty()){
            doubleExpMod = expMod.toDouble()
        }

        val formatter = NumberFormat.getNumberInstance()
        val expModFmt = DecimalFormat("#0.00")
        formatter.maximumFractionDigits = 0

        val expLossDiff = expectedLosses - expectedPrimaryLosses
        val stabilizingValue = (1 - weightFactor) * expLossDiff
        // The stabilizing term and the weighted excess add back to the full excess, so the
        // denominator equals expectedLosses + ballast. With expected 1000, primary 400, weight 0.3
        // and ballast 200, that is 400+200+180+420 = 1200.
        val normModDenom = expectedPrimaryLosses + ballast + (expLossDiff*weightFactor) + stabilizingValue//The denominator is the same regardless. Do it once.
        // Continuing the example with actual incurred 500 and actual primary 300 gives
        // (300+200+60+420)/1200 ≈ 0.817, shown as "0.82".
        var expModTemp = (actualPrimaryLosses + ballast + (actualIncurredLosses - actualPrimaryLosses)*weightFactor + stabilizingValue)/normModDenom
        if (expModTemp.isNaN()){expModTemp = 0.0}
        // With zeroLosses fixed at zero this is (ballast + stabilizingValue)/normModDenom, the value
        // shown as minimum. Row nine shows the shown mod minus this.
        var minModTemp = (zeroLosses + ballast + (weightFactor * zeroLosses) + stabilizingValue)/normModDenom
        if (minModTemp.isNaN()){minModTemp = 0.0}
        formatter.maximumFractionDigits = 2

        var expModReal: Double = 0.0
        // Here a change shows the computed mod at once, and only unchanged inputs lead to the
        // check against expMod.
        if (dataEnteredChanged(fieldValueArray[0], fieldValueArray[1], fieldValueArray[2],fieldValueArray[3],fieldValueArray[4],fieldValueArray[5], "", "", "", mView) == true){
            SmartModModelHelper().setNewLimited(false)
            SmartModModelHelper().setSavedExpMod("")
            experienceModView.text = expModFmt.format(expModTemp)
            experienceModView.setTextColor(ContextCompat.getColor(mView, R.color.mainTextColor))
            expModReal = expModTemp
        }
        else {
            if (expMod.isEmpty()){
                SmartModModelHelper().setNewLimited(false)
                SmartModModelHelper().setSavedExpMod("")
                experienceModView.text = expModFmt.format(expModTemp)
                expModReal = expModTemp
            }
            else {
                // Same 0.019 tolerance as V1: outside it, the passed mod is shown in red, saved
                // and flagged as limited, and the dialog opens.
                if ((doubleExpMod - expModTemp) > 0.019 || (doubleExpMod - expModTemp) < -0.019){
                    experienceModView.text = expModFmt.format(doubleExpMod)
                    experienceModView.setTextColor(ContextCompat.getColor(mView, R.color.red))
                    expModReal = doubleExpMod
                    SmartModModelHelper().setNewLimited(true)
                    SmartModModelHelper().setSavedExpMod(expMod)
                    DialogsHelper().modLimitedDialog(context)
                }
                else{
                    SmartModModelHelper().setNewLimited(false)
                    SmartModModelHelper().setSavedExpMod("")
                    experienceModView.text = expModFmt.format(expModTemp)
                    experienceModView.setTextColor(ContextCompat.getColor(mView, R.color.mainTextColor))
                    expModReal = expModTemp
                }
            }
        }
        minimumModView.text = expModFmt.format(minModTemp)
        // With the example above, 0.817 minus a minimum of 620/1200 ≈ 0.517 shows "0.30".
        controllableModView.text = expModFmt.format(expModReal - minModTemp)
        expStabView.text = "1.00"
    }

    /**
     * Shows the createMod results as whole percentages, e.g. a mod of 0.68 shows "68%". It does
     * not touch the limited state.
     */
    fun calcPopulateV4 (fieldValueArray: Array<String>, mView: Activity){
        val actualIncurredLosses = fieldValueArray[0].toDouble()
        val actualPrimaryLosses = fieldValueArray[1].toDouble()
        val expectedLosses = fieldValueArray[2].toDouble()
        val expectedPrimaryLosses = fieldValueArray[3].toDouble()
        val credibilityPrimary = fieldValueArray[4].toDouble()
        val credibilityExcess = fieldValueArray[5].toDouble()
        val formatter = NumberFormat.getNumberInstance()
        val expModFmt = DecimalFormat("#0")
        formatter.maximumFractionDigits = 0

        val mods = createMod(actualIncurredLosses, actualPrimaryLosses, expectedLosses, expectedPrimaryLosses, credibilityPrimary, credibilityExcess)
        val expMod = mods[0]
        val minimumMod = mods[1]
        val controllableMod = mods[2]

        formatter.maximumFractionDigits = 2

        // The format has no decimals, so the mod is scaled by 100 and rounded before the percent
        // sign is appended.
        mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(expMod*100)+"%"
        mView.findViewById<TextView>(R.id.eightTwo).text = expModFmt.format(minimumMod*100)+"%"
        mView.findViewById<TextView>(R.id.nineTwo).text = expModFmt.format(controllableMod*100)+"%"
        mView.findViewById<TextView>(R.id.tenTwo).text = "100%"
    }

    /**
     * Arguments bind by position, so callers' actualIncurredLosses, actualPrimaryLosses,
     * expectedLosses, expectedPrimaryLosses, credibilityPrimary and credibilityExcess land in
     * these parameters in that order. For example, with values 100, 50, 200, 80, 0.5 and 0.2,
     * primaryBallast is 40 and excessBallast is 96. modExp is (25+40+10+96)/200 = 0.855,
     * modMinimum is 136/200 = 0.68 and modControllable is 0.175. A zero expectedLosses yields NaN
     * or Infinity unchecked.
     */
    fun createMod(actualIncurredLosses: Double, actualPrimaryLosses: Double, expectedLosses: Double, expectedPrimaryLosses: Double, credibilityPrimary: Double, credibilityExcess: Double): Array<Double> {
        val primaryBallast = (1 - credibilityPrimary) * expectedPrimaryLosses
        val excessBallast = (expectedLosses - expectedPrimaryLosses) * (1 - credibilityExcess)
        val modExp = ((actualPrimaryLosses*credibilityPrimary) + primaryBallast + (actualIncurredLosses - actualPrimaryLosses)*credibilityExcess + excessBallast)/expectedLosses
        // The minimum mod is the expected-mod formula with both actual-loss terms set to
        // zero, leaving only the ballasts.
        val modMinimum = ((credibilityPrimary * 0) + primaryBallast + (0 * credibilityExcess) + excessBallast)/expectedLosses
        val modControllable = modExp - modMinimum
        val mods = arrayOf(modExp, modMinimum, modControllable)
        return mods
    }

    /**
     * The three mods come from separate CalculateV5 calls on the same inputs and are shown to
     * three decimals; the limited state is not touched.
     */
    fun calcPopulateV5 (fieldValueArray: Array<String>, mView: Activity){
        val expectedExcess = fieldValueArray[0].toDouble()
        val expectedNormal = fieldValueArray[1].toDouble()
        val riskModifiedExcess = fieldValueArray[2].toDouble()
        val riskModifiedNormal = fieldValueArray[3].toDouble()
        val credibilityExcess = fieldValueArray[4].toDouble()
        val credibilityNormal = fieldValueArray[5].toDouble()
        val formatter = NumberFormat.getNumberInstance()
        val expModFmt = DecimalFormat("#0.000")
        formatter.maximumFractionDigits = 0

        val expMod = CalculateHelper().CalculateV5().determineExperienceModV5(expectedExcess, expectedNormal, riskModifiedExcess, riskModifiedNormal, credibilityExcess, credibilityNormal)
        val expModMin = CalculateHelper().CalculateV5().determineMinimumMod(expectedExcess, expectedNormal, credibilityExcess, credibilityNormal)
        val expModCntrl = CalculateHelper().CalculateV5().determineControllableMod(expectedExcess, expectedNormal, riskModifiedExcess, riskModifiedNormal, credibilityExcess, credibilityNormal)

        formatter.maximumFractionDigits = 2
        mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(expMod)
        mView.findViewById<TextView>(R.id.eightTwo).text = expModFmt.format(expModMin)
        mView.findViewById<TextView>(R.id.nineTwo).text = expModFmt.format(expModCntrl)
        // The stabilizer row is fixed text in this version's three-decimal style.
        mView.findViewById<TextView>(R.id.tenTwo).text = "1.000"
    }

    private fun dataEnteredChanged(rowA: String, rowB: String, rowC: String, rowD: String, rowE: String, rowF: String, rowG: String, rowH: String, rowI: String, mView: Activity): Boolean {
        var changed = false
        // Updates the shared field as well, so the version read here governs both the lookups and
        // the comparisons below.
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()
        val aNew = mView.findViewById<EditText>(R.id.rowAEdit).text.toString()
        val bNew = mView.findViewById<EditText>(R.id.rowBEdit).text.toString()
        val cNew = mView.findViewById<EditText>(R.id.rowCEdit).text.toString()
        val dNew = mView.findViewById<EditText>(R.id.rowDEdit).text.toString()
        val eNew = mView.findViewById<EditText>(R.id.rowEEdit).text.toString()
        var fNew = ""
        var gNew = ""
        var hNew = ""
        var iNew = ""
        // Rows that are not read keep empty values and are skipped by the matching checks below.
        if (versionDisplay == 1 || versionDisplay > 30) {fNew = mView.findViewById<EditText>(R.id.rowFEdit).text.toString()}
        if (versionDisplay == 1){
            gNew = mView.findViewById<EditText>(R.id.rowGEdit).text.toString()
            hNew = mView.findViewById<EditText>(R.id.rowHEdit).text.toString()
            iNew = mView.findViewById<EditText>(R.id.rowIEdit).text.toString()
        }

        // Comparison is exact on strings, so "100" against "100.0" counts as a change.
        if (rowA != aNew){
            return true
        }
        if (rowB != bNew){
            return true
        }
        if (rowC != cNew){
            return true
        }
        if (rowD != dNew){
            return true
        }
        if (rowE != eNew){
            return true
        }
        if ((versionDisplay == 1 || versionDisplay > 30)) {
            if (rowF != fNew){
                return true
            }
        }
        if (versionDisplay == 1){
            if (rowG != gNew){
                return true
            }
            if (rowH != hNew){
                return true
            }
            if (rowI != iNew){
                return true
            }
        }
        // changed is never set to true, so reaching here means every compared row matched and
        // false is returned.
        return changed
    }
}
