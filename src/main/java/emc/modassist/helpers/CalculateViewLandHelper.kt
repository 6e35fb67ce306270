package emc.modassist.helpers

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import emc.modassist.R
import java.text.DecimalFormat
import java.text.NumberFormat

class CalculateViewLandHelper : AppCompatActivity() {
    val activity: Activity = this
    private var versionDisplay = 1
    private var limited: Boolean = false
    private lateinit var expMod: String

    fun calcPopulateV1 (fieldValueArray: Array<String>, mView: Activity, passMod: String){
        val alpha = fieldValueArray[0].toDouble()
        val expLoss = fieldValueArray[2].toDouble()
        val actPrimLoss = fieldValueArray[4].toDouble()
        val expLossPrim = fieldValueArray[5].toDouble()
        val actLoss = fieldValueArray[6].toDouble()
        val expLossTot = fieldValueArray[8].toDouble()

        expMod = passMod
        limited = SmartModModelHelper().getLimited()
        // While a limited mod is stored, it replaces passMod, so the limited value carries over
        // into the next calculation.
        if (limited == true){
            expMod = SmartModModelHelper().getSavedExpMod()
        }
        var doubleExpMod = 0.0
        // An empty expMod means no mod was passed or saved. doubleExpMod then stays 0.0 and is
        // only read in the non-empty branch.
        if (expMod.isNotEmpty()){
            doubleExpMod = expMod.toDouble()
        }

        val formatter = NumberFormat.getNumberInstance()
        formatter.maximumFractionDigits = 0
        val frmtrmoney = NumberFormat.getNumberInstance()
        frmtrmoney.maximumFractionDigits = 2
        val expModFmt = DecimalFormat("#0.00")

        //Row 2
        val twoTwo = formatter.format(expLossTot)
        mView.findViewById<TextView>(R.id.twoTwo).text = twoTwo
        // The unweighted share of expected loss. With expLoss 1000 and alpha 0.3 this gives 700,
        // and actLoss is added before display in rows two and three.
        val twoThreeTemp = expLoss * (1-alpha)
        val twoThree = formatter.format(twoThreeTemp + actLoss)
        mView.findViewById<TextView>(R.id.twoThree).text = twoThree
        val twoFour = formatter.format(expLossPrim*alpha)
        mView.findViewById<TextView>(R.id.twoFour).text = twoFour
        val determineActualTotalsValue = CalculateHelper().CalculateV1().determineActualTotalsValue(expLossTot,twoThreeTemp + actLoss, expLossPrim*alpha)
        val twoFive = formatter.format(determineActualTotalsValue)
        mView.findViewById<TextView>(R.id.twoFive).text = twoFive
        //Row 3
        val threeTwo = formatter.format(actPrimLoss)
        mView.findViewById<TextView>(R.id.threeTwo).text = threeTwo
        mView.findViewById<TextView>(R.id.threeThree).text = formatter.format(twoThreeTemp + actLoss)
        val threeFour = formatter.format(expLoss*alpha)
        mView.findViewById<TextView>(R.id.threeFour).text = threeFour
        val determineExpectedTotalsValue = CalculateHelper().CalculateV1().determineExpectedTotalsValue(actPrimLoss, twoThreeTemp + actLoss, expLoss*alpha)
        val threeFive = formatter.format(determineExpectedTotalsValue)
        mView.findViewById<TextView>(R.id.threeFive).text = threeFive
        //Row 7
        formatter.maximumFractionDigits = 3
        var determineExperienceMod = determineActualTotalsValue/ determineExpectedTotalsValue
        // Only 0/0 gives NaN and is reset here. A nonzero total over a zero expected total gives
        // Infinity, which passes through.
        if (determineExperienceMod.isNaN()) {
            determineExperienceMod = 0.0
        }
        var modCheck = 0.0
        // The values are passed by position. rowB, rowD and rowH get "", so any text in those
        // EditTexts counts as a change. fieldValueArray[3], [4] and [5] are compared with rows F,
        // G and H/I.
        if (dataEnteredChanged(fieldValueArray[0], "",fieldValueArray[1], "",fieldValueArray[2], fieldValueArray[3],fieldValueArray[4], "",fieldValueArray[5], mView) == true){
            if (expMod.isEmpty()){
                modCheck = determineExperienceMod
                SmartModModelHelper().setNewLimited(false)
                SmartModModelHelper().setSavedExpMod("")
                mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(determineExperienceMod)
            }
            else {
                // A mod passed in or saved is kept only when it differs from the computed mod by
                // more than 0.019 either way. Passed 1.05 against computed 1.02 is 0.03 apart, so
                // 1.05 is shown in red, saved as limited and the dialog opens. Against 1.04 it is
                // 0.01 apart, so the computed value wins and the saved mod is cleared.
                if ((doubleExpMod - determineExperienceMod) > 0.019 || (doubleExpMod - determineExperienceMod) < -0.019){
                    modCheck = doubleExpMod
                    mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(doubleExpMod)
                    mView.findViewById<TextView>(R.id.sevenTwo).setTextColor(ContextCompat.getColor(mView, R.color.red))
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
            // DecimalFormat uses the default locale's decimal separator, so a comma is swapped for
            // a dot. The two branches above do not do this.
            mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(determineExperienceMod).replace(',', '.')
            mView.findViewById<TextView>(R.id.sevenTwo).setTextColor(ContextCompat.getColor(mView, R.color.mainTextColor))
        }
        //Row 8
        var controlablTemp = CalculateHelper().CalculateV1().determineControllableModValue(twoThreeTemp + actLoss, determineExpectedTotalsValue)
        if(controlablTemp.isNaN()){controlablTemp = 0.0}
        val eightTwo = expModFmt.format(controlablTemp).replace(',', '.')
        mView.findViewById<TextView>(R.id.eightTwo).text = eightTwo
        //Row 9
        val minTemp =  (modCheck - controlablTemp)
        val nineTwo =  expModFmt.format(minTemp).replace(',', '.')
        mView.findViewById<TextView>(R.id.nineTwo).text = nineTwo
        //Row 10
        val tenTwo = "1.00"
        mView.findViewById<TextView>(R.id.tenTwo).text = tenTwo
    }

    fun calcPopulateV2 (fieldValueArray: Array<String>, mView: Activity){
        val alpha = fieldValueArray[0].toDouble()
        val expLossTot = fieldValueArray[1].toDouble()
        val expLossPrim = fieldValueArray[2].toDouble()
        val actLoss = fieldValueArray[3].toDouble()
        val actLossPrim = fieldValueArray[4].toDouble()
        val formatter = NumberFormat.getNumberInstance()
        val expModFmt = DecimalFormat("#0.000")
        formatter.maximumFractionDigits = 0
        val determineIndividualModValue =
            CalculateHelper().CalculateV2().determineIndividualModValue(alpha, expLossTot, expLossPrim, actLoss)
        val modGeneral2 = expModFmt.format(determineIndividualModValue)
        mView.findViewById<TextView>(R.id.v2Line3).text = modGeneral2
        mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(actLossPrim)
        val modLow = actLossPrim * 0.75
        mView.findViewById<TextView>(R.id.eightTwo).text = expModFmt.format(modLow)
        val modHigh = actLossPrim * 1.25
        mView.findViewById<TextView>(R.id.nineTwo).text = expModFmt.format(modHigh)
        // Keep the individual mod between the low and high limits
        var modBounded = modLow
        if (!(determineIndividualModValue < modLow)) {
            modBounded = if (determineIndividualModValue > modHigh) modHigh else determineIndividualModValue
        }
        mView.findViewById<TextView>(R.id.tenTwoVTwo).text = expModFmt.format(modBounded)
        // Table B
        val x = (0*expLossPrim) + (actLoss*expLossTot) + ((1-expLossPrim)*expLossTot)
        val y = expLossTot
        var b = x / y
        if (b.isNaN()) {b = 0.0}
        mView.findViewById<TextView>(R.id.oneElevenATwo).text = "1.000"
        mView.findViewById<TextView>(R.id.oneElevenBTwo).text = expModFmt.format(b)
        // The outlook rows are the phone's: the final mod times 0.75 a year, floored at the no-loss mod.
        val calcV2 = CalculateHelper().CalculateV2()
        mView.findViewById<TextView>(R.id.oneElevenCTwo).text = expModFmt.format(calcV2.determineNextYearMod(alpha, expLossTot, expLossPrim, actLoss, actLossPrim))
        mView.findViewById<TextView>(R.id.oneElevenDTwo).text = expModFmt.format(calcV2.determineTwoYearMod(alpha, expLossTot, expLossPrim, actLoss, actLossPrim))
        mView.findViewById<TextView>(R.id.oneElevenETwo).text = expModFmt.format(calcV2.determineThreeYearMod(alpha, expLossTot, expLossPrim, actLoss, actLossPrim))
    }

    /**
     * context is used only to host the limited-mod dialog. All views are looked up on mView.
     */
    fun calcPopulateV3 (fieldValueArray: Array<String>, context: Activity, mView: Activity, passMod: String) {
        val experienceModView =  mView.findViewById<TextView>(R.id.sevenTwo)
        val expCntrlView = mView.findViewById<TextView>(R.id.eightTwo)
        val expLimitView = mView.findViewById<TextView>(R.id.nineTwo)
        val expStabView = mView.findViewById<TextView>(R.id.tenTwo)
        val alpha = fieldValueArray[0].toDouble()
        //Default to zero
        val omega0 = 0.0
        val threshold = fieldValueArray[1].toDouble()
        val expLoss = fieldValueArray[2].toDouble()
        val expLossAbove = fieldValueArray[3].toDouble()
        val actLossClaimPrim = fieldValueArray[4].toDouble()
        val actLossClaim = fieldValueArray[5].toDouble()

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

        val expLossDiff = expLoss - expLossAbove
        val ballastTemp = (1 - actLossClaimPrim) * expLossDiff
        val normModDenom = expLossAbove + actLossClaim + (expLossDiff*actLossClaimPrim) + ballastTemp//The denominator is the same regardless. Do it once.
        var expModTemp = (threshold + actLossClaim + (alpha - threshold)*actLossClaimPrim + ballastTemp)/normModDenom
        if (expModTemp.isNaN()){expModTemp = 0.0}
        // With omega0 fixed at zero this is (actLossClaim + ballastTemp)/normModDenom, the value
        // shown as controllable. Row nine shows the shown mod minus this.
        var minModTemp = (omega0 + actLossClaim + (actLossClaimPrim * omega0) + ballastTemp)/normModDenom
        if (minModTemp.isNaN()){minModTemp = 0.0}
        formatter.maximumFractionDigits = 2

        var expModReal: Double = 0.0
        // This branch is the reverse of the one in calcPopulateV1. Here changed input always shows
        // the computed mod and clears the limit, and only unchanged input with a passed mod goes
        // through the 0.019 tolerance check.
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
        expCntrlView.text = expModFmt.format(minModTemp)
        expLimitView.text = expModFmt.format(expModReal - minModTemp)
        expStabView.text = "1.00"
    }

    fun calcPopulateV4 (fieldValueArray: Array<String>, mView: Activity){
        val alpha = fieldValueArray[0].toDouble()
        val omega0 = fieldValueArray[1].toDouble()
        val threshold = fieldValueArray[2].toDouble()
        val expLoss = fieldValueArray[3].toDouble()
        val actLossClaimPrim = fieldValueArray[4].toDouble()
        val actLossClaim = fieldValueArray[5].toDouble()
        val formatter = NumberFormat.getNumberInstance()
        val expModFmt = DecimalFormat("#0")
        formatter.maximumFractionDigits = 0

        val modsTemp = createMod(alpha, omega0, threshold, expLoss, actLossClaimPrim, actLossClaim)
        val expMod = modsTemp[0]
        val expCntrl = modsTemp[1]
        val expLimit = modsTemp[2]

        formatter.maximumFractionDigits = 2

        // "#0" rounds half-even to a whole percent, so 1.237 is shown as "124%".
        mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(expMod*100)+"%"
        mView.findViewById<TextView>(R.id.eightTwo).text = expModFmt.format(expCntrl*100)+"%"
        mView.findViewById<TextView>(R.id.nineTwo).text = expModFmt.format(expLimit*100)+"%"
        mView.findViewById<TextView>(R.id.tenTwo).text = "100%"
    }

    /**
     * Arguments bind by position, so callers' alpha, omega0, threshold, expLoss, actLossClaimPrim
     * and actLossClaim land in these parameters in that order. For example, with values 100, 50,
     * 200, 80, 0.5 and 0.2, primaryBallast is 40 and excessBallast is 96. modExp is
     * (25+40+10+96)/200 = 0.855, modCntrl is 136/200 = 0.68 and modLim is 0.175. A zero
     * expectedLosses yields NaN or Infinity unchecked.
     */
    fun createMod(actualIncurredLosses: Double, actualPrimaryLosses: Double, expectedLosses: Double, expectedPrimaryLosses: Double, credibilityPrimary: Double, credibilityExcess: Double): Array<Double> {
        val primaryBallast = (1 - credibilityPrimary) * expectedPrimaryLosses
        val excessBallast = (expectedLosses - expectedPrimaryLosses) * (1 - credibilityExcess)
        val modExp = ((actualPrimaryLosses*credibilityPrimary) + primaryBallast + (actualIncurredLosses - actualPrimaryLosses)*credibilityExcess + excessBallast)/expectedLosses
        // The controllable mod is the expected-mod formula with both actual-loss terms set to
        // zero, leaving only the ballasts.
        val modCntrl = ((credibilityPrimary * 0) + primaryBallast + (0 * credibilityExcess) + excessBallast)/expectedLosses
        val modLim = modExp - modCntrl
        val mods = arrayOf(modExp, modCntrl, modLim)
        return mods
    }

    fun calcPopulateV5 (fieldValueArray: Array<String>, mView: Activity){
        val threshold = fieldValueArray[0].toDouble()
        val omega0 = fieldValueArray[1].toDouble()
        val expFreqBelow = fieldValueArray[2].toDouble()
        val expFreqAbove = fieldValueArray[3].toDouble()
        val expLossBelow = fieldValueArray[4].toDouble()
        val expLossAbove = fieldValueArray[5].toDouble()
        val formatter = NumberFormat.getNumberInstance()
        val expModFmt = DecimalFormat("#0.000")
        formatter.maximumFractionDigits = 0

        val expMod = CalculateHelper().CalculateV5().determineExperienceModV5(threshold, omega0, expFreqBelow, expFreqAbove, expLossBelow, expLossAbove)
        val expModMin = CalculateHelper().CalculateV5().determineMinimumMod(threshold, omega0, expLossBelow, expLossAbove)
        val expModCntrl = CalculateHelper().CalculateV5().determineControllableMod(threshold, omega0, expFreqBelow, expFreqAbove, expLossBelow, expLossAbove)

        formatter.maximumFractionDigits = 2
        // Row eight shows the minimum mod and row nine the controllable mod.
        mView.findViewById<TextView>(R.id.sevenTwo).text = expModFmt.format(expMod)
        mView.findViewById<TextView>(R.id.eightTwo).text = expModFmt.format(expModMin)
        mView.findViewById<TextView>(R.id.nineTwo).text = expModFmt.format(expModCntrl)
        mView.findViewById<TextView>(R.id.tenTwo).text = "1.000"
    }

    private fun dataEnteredChanged(rowA: String, rowB: String, rowC: String, rowD: String, rowE: String, rowF: String, rowG: String, rowH: String, rowI: String, mView: Activity): Boolean {
        var changed = false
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
        if (versionDisplay == 1 || versionDisplay > 30) {fNew = mView.findViewById<EditText>(R.id.rowFEdit).text.toString()}
        if (versionDisplay == 1){
            gNew = mView.findViewById<EditText>(R.id.rowGEdit).text.toString()
            hNew = mView.findViewById<EditText>(R.id.rowHEdit).text.toString()
            iNew = mView.findViewById<EditText>(R.id.rowIEdit).text.toString()
        }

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
        return changed
    }
}
