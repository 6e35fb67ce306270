/*
 * Checks the rules the worksheets rest on, both through the running app and by calling the
 * calculators directly. check fills a worksheet, taps Calculate and reduces the outcome to either
 * the error text or null. entries runs check over every row of one state family: a blank entry, a
 * non-numeric entry, then listed boundary values, then the valid set. The first test covers NCCI,
 * three states reached through Set Preferences, and California opened from saved inputs. The
 * second asserts each family's worked figures, and the third checks when a mod already on file
 * replaces the calculated one.
 */
package emc.modassist

import android.app.Activity
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import emc.modassist.helpers.CalculateHelper
import emc.modassist.helpers.EstimateColumnValues
import emc.modassist.helpers.SmartModModelHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules the worksheets rest on: CheckEntries, CalculateHelper's formulas, the limited mod. */
class CalculateRulesTest : WorksheetSteps() {

    /**
     * Each family calculator is built from this one instance as calc.CalculateV1() and so on, so
     * they are inner classes of CalculateHelper.
     */
    private val calc = CalculateHelper()

    /** Fills the rows, taps Calculate: the error message shown, or null when a result screen opened. */
    private fun check(main: Activity, values: List<String>): String? {
        // The result screen is non-null only when Calculate opened one.
        val shown = calculate(main, *values.toTypedArray())
        // An error dialog reads like "[Error] [Row A has not been entered] [OK] " through
        // dialogTexts. Stripping the title prefix and the button suffix leaves "Row A has not been
        // entered". With no dialog showing, message stays null.
        val message = dialog()?.let { dialogTexts().removePrefix("[Error] [").removeSuffix("] [OK] ") }
        dialog()?.dismiss()
        // Exactly one outcome is allowed: an error dialog with no new screen, or a screen with no
        // dialog. A run that shows both, or neither, fails here.
        assertEquals(message == null, shown != null)
        return message
    }

    /**
     * ranges holds (row, value, expected message) triples, and a null message means the value must
     * be accepted. Each check changes only that one row of valid, so any error can come from that
     * row alone.
     */
    private fun entries(main: Activity, version: Int, valid: List<String>, labels: List<String>, ranges: List<Triple<Int, String, String?>>) {
        labels.forEachIndexed { row, label ->
            val stop = if (row > 5) "." else ""
            // A lone space must count as "not entered", so the app trims entries before testing
            // them; "abc" is the non-numeric case.
            val blank = valid.toMutableList().also { it[row] = " " }
            val word = valid.toMutableList().also { it[row] = "abc" }
            if (version == 1 && row == 1) {
                // NCCI row B, blank or not a number, is taken as 0.
                assertNull(check(main, blank))
                assertNull(check(main, word))
                // After the "abc" run the field itself shows "0", so the app rewrites the entry
                // and does not only treat it as zero in the formula.
                assertEquals("0", main.findViewById<EditText>(R.id.rowBEdit).text.toString())
            } else {
                // The version and row go into the assertion message, so a renamed label or
                // reworded message points straight at the failing row.
                assertEquals("$version row $row", "$label has not been entered$stop", check(main, blank))
                assertEquals("$version row $row", "$label must be numeric$stop", check(main, word))
            }
        }
        // For NCCI row A, both 0 and 1 are rejected while 0.99 passes, so that range is open at
        // both ends. Row F accepts -5.
        for ((row, value, message) in ranges) {
            assertEquals("$version row $row = $value", message, check(main, valid.toMutableList().also { it[row] = value }))
        }
        // Finally the untouched valid set must open a result screen.
        assertNull(check(main, valid))
    }

    @Test
    fun checkEntriesNamesTheRowAndKeepsTheRangesOfEachFamily() {
        val prefs = firstStart()
        // pick is given the state's id and returns that state's worksheet.
        val ncci = pick(prefs, R.id.StateNCCI)
        entries(ncci, 1, listOf("0.2", "5000", "3000", "4000", "2000", "2500", "10000", "3500", "1500"),
            listOf("Row A", "Row B", "Row C", "Row D", "Row E", "Row F", "Row G", "Row H", "Row I"),
            listOf(Triple(0, "0", "Row A Entry must be between 0 and 1"), Triple(0, "1", "Row A Entry must be between 0 and 1"),
                Triple(0, "0.99", null), Triple(5, "-5", null)))

        var main: Activity = ncci
        // These label lists are shared: v3 gets two extra rows for the else branch and two
        // different rows for California.
        val v2 = listOf("Actual Losses(A)", "Expected Losses(E)", "Credibility(C)", "Limit Charge(L*C)", "Prior Year Mod")
        val v3 = listOf("Actual Incurred Losses", "Actual Primary Losses", "Expected Losses", "Expected Primary Losses")
        // Each state is reached from the previous worksheet via the Set Preferences menu, and any
        // dialog shown on entry is dismissed before the checks.
        for (state in listOf(R.id.IndPA, R.id.IndMN, R.id.IndNJ)) {
            menu(main, R.id.SetPreferences)
            main = pick(next(main)!!, state)
            dialog()?.dismiss()
            // The branch is chosen from the version the app reports after the switch, not from the
            // state id.
            val version = SmartModModelHelper().getNewVersionDisplay()
            when (version) {
                // Prior Year Mod has no range, so 3 passes, while Credibility rejects both 0 and
                // 1.
                21 -> entries(main, version, listOf("100", "200", "0.5", "0.1", "1.2"), v2,
                    listOf(Triple(2, "0", "Credibility must be between 0 and 1"), Triple(2, "1", "Credibility must be between 0 and 1"),
                        Triple(4, "3", null)))
                // Both credibilities are bounded: 1 and 0 are rejected for the excess one, and 1.5
                // and 0 for the normal one.
                51 -> entries(main, version, listOf("600", "400", "500", "300", "0.3", "0.6"),
                    listOf("Expected Excess", "Expected Normal", "Risk Modified Excess", "Risk Modified Normal", "Credibility Excess", "Credibility Normal"),
                    listOf(Triple(4, "1", "Credibility Excess must be between 0 and 1"), Triple(4, "0", "Credibility Excess must be between 0 and 1"),
                        Triple(5, "1.5", "Credibility Normal must be between 0 and 1"), Triple(5, "0", "Credibility Normal must be between 0 and 1")))
                else -> entries(main, version, listOf("800", "200", "1000", "300", "0.2", "500"), v3 + listOf("Weight Factor", "Ballast Value"),
                    listOf(Triple(4, "1", "Weight Factor(W) must be between 0 and 1"), Triple(4, "0", "Weight Factor(W) must be between 0 and 1"),
                        Triple(5, "0", null)))
            }
        }

        // California: saved inputs only; row F (excess credibility) is kept between 0 and 1, row E is not.
        val ca = openSaved(main, "41,800,200,1000,300,0.5,0.2,false,,").also { dialog()?.dismiss() }
        // The saved line begins with 41, so opening it sets that version and its labels without
        // picking a state.
        entries(ca, 41, listOf("800", "200", "1000", "300", "0.5", "0.2"), v3 + listOf("Credibility Primary", "Credibility Excess"),
            listOf(Triple(5, "1", "Credibility Excess must be between 0 and 1"), Triple(5, "0", "Credibility Excess must be between 0 and 1"),
                Triple(4, "1.5", null)))
    }

    @Test
    fun calculateHelperGivesTheWorkedFiguresOfItsComments() {
        // A tolerance of 0.0 marks results that must be exact; 1e-9 allows floating-point drift.
        with(calc.CalculateV1()) {
            // Zero losses must give exactly 0.0. A NaN would fail even with a zero tolerance.
            assertEquals(0.0, determineExperienceModValue(0.0, 0.0), 0.0)
            // A zero second argument gives positive infinity rather than throwing.
            assertEquals(Double.POSITIVE_INFINITY, determineControllableModValue(1.0, 0.0), 0.0)
            assertEquals(12400.0, determineActualStabilizingValue(0.2, 3000.0, 10000.0), 1e-9)
            assertEquals(500.0, determineActualRatableExcessValue(0.2, 2500.0), 1e-9)
            // The expected ratable excess is computed inline and fed into the totals, so this
            // checks both methods together.
            assertEquals(15000.0, determineExpectedTotalsValue(2000.0, 12400.0, determineExpectedRatableExcessValue(0.2, 3000.0)), 1e-9)
        }
        with(calc.CalculateV2()) {
            // 0.85 is below the floor derived on the next lines for a prior mod of 1.2 (0.9 to
            // 1.5, i.e. 0.75 and 1.25 times it). So determineFinalModSet returns 0.9 for the same
            // inputs.
            assertEquals(0.85, determineIndividualModValue(100.0, 200.0, 0.5, 0.1), 1e-9)
            assertEquals(0.6, determineModWithLoss(200.0, 0.5, 0.1), 1e-9)
            assertEquals(0.9, determineMinimumModValue(1.2), 1e-9)
            assertEquals(1.5, determineMaximumModValue(1.2), 1e-9)
            assertEquals(0.9, determineFinalModSet(100.0, 200.0, 0.5, 0.1, 1.2), 1e-9)
            // With a prior mod of 1.0 the bounds are 0.75 and 1.25: zero actual losses hits the
            // floor, and 1000 hits the ceiling.
            assertEquals(0.75, determineFinalModSet(0.0, 200.0, 0.5, 0.1, 1.0), 1e-9)
            assertEquals(1.25, determineFinalModSet(1000.0, 200.0, 0.5, 0.1, 1.0), 1e-9)
            assertEquals(0.6375, determineNextYearMod(100.0, 200.0, 0.5, 0.1, 1.0), 1e-9)
            assertEquals(0.6, determineTwoYearMod(100.0, 200.0, 0.5, 0.1, 1.0), 1e-9)
            assertEquals(0.6, determineThreeYearMod(100.0, 200.0, 0.5, 0.1, 1.0), 1e-9)
        }
        with(calc.CalculateV3()) {
            assertEquals(0.92, determineExpMod(800.0, 200.0, 1000.0, 300.0, 0.2, 500.0), 1e-9)
            // The minimum is kept as the fraction 1060/1500 (about 0.7067). The controllable mod
            // must equal 0.92 minus it.
            assertEquals(1060.0 / 1500, determineMinimumMod(1000.0, 300.0, 0.2, 500.0), 1e-9)
            assertEquals(0.92 - 1060.0 / 1500, determineControllableMod(800.0, 200.0, 1000.0, 300.0, 0.2, 500.0), 1e-9)
            assertEquals(120.0, determineRatableExcess(800.0, 200.0, 0.2), 1e-9)
        }
        with(calc.CalculateV4()) {
            assertEquals(0.93, determineExperienceMod(800.0, 200.0, 1000.0, 300.0, 0.5, 0.2), 1e-9)
            assertEquals(0.71, determineLossFreeRating(1000.0, 300.0, 0.5, 0.2), 1e-9)
            assertEquals(0.22, determineControllableMod(800.0, 200.0, 1000.0, 300.0, 0.5, 0.2), 1e-9)
            // V4 also returns exactly 0.0 when all losses are zero.
            assertEquals(0.0, determineExperienceMod(0.0, 0.0, 0.0, 0.0, 0.5, 0.2), 0.0)
        }
        with(calc.CalculateV5()) {
            assertEquals(0.91, determineExperienceModV5(600.0, 400.0, 500.0, 300.0, 0.3, 0.6), 1e-9)
            assertEquals(0.58, determineMinimumMod(600.0, 400.0, 0.3, 0.6), 1e-9)
            assertEquals(0.33, determineControllableMod(600.0, 400.0, 500.0, 300.0, 0.3, 0.6), 1e-9)
            assertEquals(910.0, determineFinalLossesAtNoChange(600.0, 400.0, 500.0, 300.0, 0.3, 0.6), 1e-9)
            // A mod of 0.9104 is rounded to 0.910 before it is applied to the expected losses.
            assertEquals(910.0, determineFinalLossesAtNoChange(600.0, 400.0, 540.8, 300.0, 0.5, 0.6), 1e-9)
        }
        // List equality has no tolerance, so each value is rounded to six decimals first.
        with(EstimateColumnValues()) {
            assertEquals(listOf(2000.0, 1750.0, 1500.0, 1250.0, 1100.0, 1000.0, 900.0, 750.0, 500.0, 250.0, 0.0),
                determinePrimePlusExcess(1000.0).map { Math.round(it * 1e6) / 1e6 })
            // Eleven mods in all; indices 0, 5 and 10 give 0.95 + 0.20, 0.95 and 0.95 - 0.20.
            val mods = determineControllableModPlusExpMod(0.20, 0.95)
            assertEquals(listOf(1.15, 0.95, 0.75), listOf(mods[0], mods[5], mods[10]).map { Math.round(it * 1e6) / 1e6 })
            // The arguments come in the reverse order from the call above, yet still give 0.95 -
            // 0.20 = 0.75.
            assertEquals(0.75, determineMinimumMod(0.95, 0.20), 1e-9)
        }
    }

    @Test
    fun anIncomingModMoreThan0019FromTheCalculatedOneIsShownAsLimited() {
        val prefs = firstStart()
        val main = pick(prefs, R.id.StateNCCI)
        // The colours are read from resources, so the comparison uses the same ints the app sets
        // on the text.
        val red = ContextCompat.getColor(main, R.color.red)
        val plain = ContextCompat.getColor(main, R.color.mainTextColor)
        fun mod(screen: Activity) = screen.findViewById<TextView>(R.id.sevenTwo).let { it.text.toString() to it.currentTextColor }

        // NCCI: calculated 0.96; the mod on file 1.10 replaces it, in red, with the limited-mod dialog.
        val ncci = openSaved(main, "1,0.2,5000,3000,4000,2000,2500,10000,3500,1500,true,1.10,")
        // The calculated 0.96 gives way to 1.10, shown in red, while the nineTwo field still shows
        // 0.27.
        val v1 = calculate(ncci)!!
        assertEquals("1.10" to red, mod(v1))
        assertEquals("0.27", v1.findViewById<TextView>(R.id.nineTwo).text.toString())
        assertEquals("[Experience Mod Limited] [${v1.getString(R.string.modLimitedText)}] [OK] ", dialogTexts())
        dialog()!!.dismiss()
        // Tapping the limited mod opens a second alert that names the NCCI limit.
        click(v1, R.id.sevenTwo)
        assertEquals("[Alert] [Experience Mod has been NCCI Limited] [OK] ", dialogTexts())
        dialog()!!.dismiss()

        // Michigan: calculated 0.92. A mod within 0.019 leaves it; edited inputs are not compared.
        val within = openSaved(ncci, "32,800,200,1000,300,0.2,500,true,0.935,").also { dialog()?.dismiss() }
        // 0.935 is 0.015 from the calculated 0.92, within 0.019, so 0.92 stays in the plain colour
        // and no dialog shows.
        assertEquals("0.92" to plain, mod(calculate(within)!!))
        assertNull(dialog())
        // 1.05 is 0.13 away, beyond 0.019, so it replaces 0.92 in red.
        val beyond = openSaved(within, "32,800,200,1000,300,0.2,500,true,1.05,")
        assertEquals("1.05" to red, mod(calculate(beyond)!!))
        dialog()!!.dismiss()
        // With row A at 850 the calculated mod becomes 0.93 and stays plain, even though 1.05 is
        // still on file.
        assertEquals("0.93" to plain, mod(calculate(beyond, "850")!!))
        assertNull(dialog())
        // No further activity was started from the edited worksheet.
        assertNull(shadowOf(beyond).nextStartedActivity)
    }
}
