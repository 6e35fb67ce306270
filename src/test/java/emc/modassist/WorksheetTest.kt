/*
 * Drives the app under Robolectric from its first start as a user would, by tapping buttons and
 * menu items and typing worksheet rows, then asserts on the texts, dialogs, preference file and
 * started activities that result. Every test leans on helpers inherited from WorksheetSteps:
 * firstStart or worksheet give a starting screen, pick chooses a state, calculate fills rows and
 * returns the result screen or null, and next reaches the screen another screen opened. Many tests
 * chain screens, so each helper must be called on the screen the previous step produced.
 */
package emc.modassist

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText

import emc.modassist.helpers.ModSetPreferences
import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand
import emc.modassist.ui.ModCalculateV1
import emc.modassist.ui.ModCalculateV2
import emc.modassist.ui.ModCalculateV3
import emc.modassist.ui.ModCalculateV4
import emc.modassist.ui.ModCalculateV5
import emc.modassist.ui.ModEstimateV1
import emc.modassist.ui.ModEstimateV4
import emc.modassist.ui.ModHelp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.io.File

/** Jobs 2 to 8 and 15 on a portrait phone, run from the app's start as a user runs them. */
class WorksheetTest : WorksheetSteps() {

    @Test
    fun job2DefaultStateIsAskedForWrittenAndReadOnTheNextStart() {
        // firstStart lands on the preferences screen, where IndCA is disabled, so California is
        // never offered as a starting state; job6 reaches it only through openSaved.
        val prefs = firstStart()
        assertFalse(prefs.findViewById<Button>(R.id.IndCA).isEnabled)
        // webPage reports the viewer activity that was started, followed by the address it was
        // given.
        click(prefs, R.id.StateNCCI2)
        assertEquals("WebViewer file:///android_asset/more_info/ncci_map.html", webPage(prefs))

        // Picking a state both saves it and opens its worksheet: right after the pick the
        // preferences file holds 21, and the Pennsylvania title shows with no dialog.
        val pa = pick(prefs, R.id.IndPA) as MainView
        assertEquals("21", File(files, "preferences/preferences").readText().trim())
        assertEquals("Pennsylvania Experience Rating Worksheet", text(pa, R.id.titleV2))
        assertNull(dialog())
        // Keys the screen does not use go on to the window, as the volume keys must.
        assertFalse(pa.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))

        // freshProcess followed by startApp stands for closing and reopening the app, so the saved
        // file alone must bring back the Pennsylvania worksheet without the preferences prompt.
        freshProcess()
        val again = startApp()
        assertEquals("Pennsylvania Experience Rating Worksheet", text(again, R.id.titleV2))
        assertNull(dialog())

        // An empty preferences file asks for the defaults, as a missing one does.
        freshProcess()
        File(files, "preferences/preferences").writeText("")
        startApp()
        // dialogTexts lists the title, message and button, each in brackets and followed by a
        // space.
        assertEquals("[Alert] [Please set default preferences to continue.] [OK] ", dialogTexts())
    }

    @Test
    fun job3NcciRowsAToICalculateInModCalculateV1() {
        // StateNCCI opens the nine-row worksheet with rows A to I.
        val main = worksheet(R.id.StateNCCI)
        assertTrue(texts(main).contains("[NCCI Experience Rating Worksheet] [A  Weighting value (W)]"))
        // Only the last row is blank here, and that alone is refused with no result screen.
        calculate(main, "0.2", "5000", "3000", "4000", "2000", "2500", "10000", "3500", "")
        errorAndNoResult(main, "Row I has not been entered.")

        // Row B is blank this time, yet the calculation goes ahead and writes 0 back into row B,
        // as the next assertion checks.
        val v1 = calculate(main, "0.2", "", "3000", "4000", "2000", "2500", "10000", "3500", "1500") as ModCalculateV1
        assertEquals("0", main.findViewById<EditText>(R.id.rowBEdit).text.toString())
        // Results carry thousands separators, so the comparisons are on formatted strings.
        assertEquals(listOf("1,500", "12,400", "500", "14,400", "2,000", "12,400", "600", "15,000"),
            shows(v1, R.id.twoTwoV1, R.id.twoThreeV1, R.id.twoFourV1, R.id.twoFiveV1,
                R.id.threeTwo, R.id.threeThree, R.id.threeFour, R.id.threeFive))
        // The expected mods agree with one another: 0.83 plus 0.13 gives the 0.96 in sevenTwo.
        assertEquals(listOf("0.96", "0.83", "0.13", "1.00"), shows(v1, R.id.sevenTwo, R.id.eightTwo, R.id.nineTwo, R.id.tenTwo))
    }

    @Test
    fun job4PennsylvaniaAndDelawareFiveRowsInModCalculateV2() {
        val pa = worksheet(R.id.IndPA)
        // A credibility of exactly 1 is refused, so the accepted range ends below 1; the 0.5 in
        // the next call passes.
        calculate(pa, "100", "200", "1", "0.1", "1.2")
        errorAndNoResult(pa, "Credibility must be between 0 and 1")
        val v2 = calculate(pa, "100", "200", "0.5", "0.1", "1.2") as ModCalculateV2
        // One ModCalculateV2 layout serves Pennsylvania and Delaware with different labels:
        // Pennsylvania's fourth line reads PA final mod, while Delaware shows the 0.850 mod in
        // tenTwoVTwo.
        assertEquals(listOf("Pennsylvania Experience Mod Calculation", "PA individual mod", "0.850", "PA final mod"),
            shows(v2, R.id.calcTitleV2, R.id.v2Line2, R.id.v2Line3, R.id.v2Line4))
        assertEquals(listOf("1.200", "0.900", "1.500", "0.900", "1.000", "0.600", "0.675", "0.600", "0.600"),
            shows(v2, R.id.sevenTwo, R.id.eightTwo, R.id.nineTwo, R.id.tenTwoVTwo, R.id.oneElevenATwo,
                R.id.oneElevenBTwo, R.id.oneElevenCTwo, R.id.oneElevenDTwo, R.id.oneElevenETwo))

        // SetPreferences returns to the state picker; next(pa) must not be null, or the !! throws.
        menu(pa, R.id.SetPreferences)
        val de = pick(next(pa)!!, R.id.IndDE)
        assertEquals("Delaware Experience Rating Worksheet", text(de, R.id.titleV2))
        val v2de = calculate(de, "100", "200", "0.5", "0.1", "1") as ModCalculateV2
        assertEquals(listOf("Delaware Experience Mod Calculation", "DE individual mod", "0.850", "0.850"),
            shows(v2de, R.id.calcTitleV2, R.id.v2Line2, R.id.v2Line3, R.id.tenTwoVTwo))
    }

    @Test
    fun job5BureauStatesSixRowsInModCalculateV3AndMichiganCaveatOnce() {
        // Seven states share the six-row ModCalculateV3 screen and get the same inputs, so each
        // must give the same 0.92, 0.71, 0.21 and 1.00, with only the title changing.
        val states = listOf(R.id.IndMN to "Minnesota", R.id.IndMI to "Michigan", R.id.IndWI to "Wisconsin",
            R.id.IndNY to "New York", R.id.IndNC to "North Carolina", R.id.IndIN to "Indiana", R.id.IndMA to "Massachusetts")
        // prefs is replaced at the end of each pass by the picker opened from that state's
        // worksheet, so every state is chosen from a fresh preferences screen.
        var prefs = firstStart()
        for ((button, state) in states) {
            val main = pick(prefs, button)
            assertEquals("$state Experience Rating Worksheet", text(main, R.id.titleV3))
            if (state == "Michigan") {
                // Only Michigan shows a caveat on arrival, and it must be dismissed before the
                // shared assertNull(dialog()) check below.
                assertTrue(dialogTexts().startsWith("[Please Note] [If your organization is very small"))
                ok()
            }
            assertNull(dialog())
            if (state == "Minnesota") {
                // The numeric check runs once, on Minnesota, with x in the fifth field, which the
                // passing call sets to 0.2.
                calculate(main, "800", "200", "1000", "300", "x", "500")
                errorAndNoResult(main, "Weight Factor must be numeric")
            }
            val v3 = calculate(main, "800", "200", "1000", "300", "0.2", "500") as ModCalculateV3
            // 0.71 plus 0.21 gives the 0.92 in sevenTwo.
            assertEquals(listOf("$state Experience Mod Calculation", "0.92", "0.71", "0.21", "1.00"),
                shows(v3, R.id.calcTitleV3, R.id.sevenTwo, R.id.eightTwo, R.id.nineTwo, R.id.tenTwo))
            menu(main, R.id.SetPreferences)
            prefs = next(main) as ModSetPreferences
        }
        // The caveat shows once while Michigan stays the state.
        val mi = pick(prefs, R.id.IndMI)
        ok()
        menu(mi, R.id.SetPreferences)
        pick(next(mi)!!, R.id.IndMI)
        assertNull(dialog())
    }

    @Test
    fun job6CaliforniaShowsSavedInputsOnlyThroughModCalculateV4() {
        val main = worksheet(R.id.StateNCCI)
        // openSaved loads a comma-separated record of saved inputs, and opening it shows the
        // analysis-disabled notice.
        val ca = openSaved(main, "41,800,200,1000,300,0.5,0.2,false,,")
        assertEquals("California Experience Rating Worksheet", text(ca, R.id.titleV4))
        assertTrue(dialogTexts().startsWith("[California Analysis Disabled] [California's experience mod calculation was modified"))
        ok()
        // The record's seventh field, 0.2, lands in row F.
        assertEquals("0.2", ca.findViewById<EditText>(R.id.rowFEdit).text.toString())
        menu(ca, R.id.New)
        assertEquals("[New Entry Unavailable] [A new entry for California is unavailable.] [OK] ", dialogTexts())
        ok()
        menu(ca, R.id.SaveInputs)
        assertTrue(dialogTexts().startsWith("[Saved Inputs Disabled] "))
        ok()
        // Neither refused menu item may start an activity; nextStartedActivity is null only when
        // nothing was started.
        assertNull(shadowOf(ca).nextStartedActivity)

        // calculate with no values runs on the loaded inputs. California shows its mods as
        // percentages, and 71% plus 22% gives 93%.
        val v4 = calculate(ca) as ModCalculateV4
        assertEquals(listOf("California Experience Mod Calculation", "93%", "71%", "22%", "100%"),
            shows(v4, R.id.calcTitleV4, R.id.sevenTwo, R.id.eightTwo, R.id.nineTwo, R.id.tenTwo))
        // Ratable excess: (800 - 200) x excess credibility 0.2.
        assertEquals("120", text(v4, R.id.twelveTwo))
    }

    @Test
    fun job7NewJerseySixRowsInModCalculateV5() {
        val nj = worksheet(R.id.IndNJ)
        assertEquals("New Jersey Experience Rating Worksheet", text(nj, R.id.titleV5))
        calculate(nj, "600", "400", "500", "300", "0.3", "1")
        errorAndNoResult(nj, "Credibility Normal must be between 0 and 1")
        val v5 = calculate(nj, "600", "400", "500", "300", "0.3", "0.6") as ModCalculateV5
        assertEquals(listOf("New Jersey Experience Mod Calculation", "0.910", "0.580", "0.330", "1.000"),
            shows(v5, R.id.calcTitleV5, R.id.sevenTwo, R.id.eightTwo, R.id.nineTwo, R.id.tenTwo))
    }

    @Test
    fun job8EstimateButtonsOpenTheEstimateScreens() {
        val main = worksheet(R.id.StateNCCI)
        val v1 = calculate(main, "0.2", "5000", "3000", "4000", "2000", "2500", "10000", "3500", "1500")!!
        click(v1, R.id.button_ModEstimate)
        // The estimate intent carries the nine inputs plus one trailing empty string.
        // peekNextStartedActivity reads the intent without taking it off Robolectric's queue.
        assertEquals(listOf("0.2", "5000", "3000", "4000", "2000", "2500", "10000", "3500", "1500", ""),
            shadowOf(v1).peekNextStartedActivity().getStringArrayExtra("hiddenArray")!!.toList())
        val e1 = next(v1) as ModEstimateV1
        assertEquals("Mod Estimate Based on Loss Changes - NCCI States", text(e1, R.id.estimateTitle))
        // The prime column scales 2,000: plus 100% doubles it to 4,000, minus 50% halves it to
        // 1,000 and minus 100% gives 0; the no-change mod repeats the 0.96 calculated above.
        assertEquals(listOf("4,000", "1.09", "2,000", "0.96", "1,000", "0", "0.83"),
            shows(e1, R.id.plus100Prime, R.id.plus100ResultMod, R.id.noChangePrime, R.id.noChangeResultMod,
                R.id.minus50Prime, R.id.minus100Prime, R.id.minus100ResultMod))

        // The picker is opened from the first worksheet, not from a result or estimate screen.
        menu(main, R.id.SetPreferences)
        val mn = pick(next(main)!!, R.id.IndMN)
        val v3 = calculate(mn, "800", "200", "1000", "300", "0.2", "500")!!
        click(v3, R.id.button_ModEstimate)
        // Bureau states reuse ModEstimateV1 with their own title: 320 doubles to 640, and the
        // no-change mod matches the 0.92 from ModCalculateV3.
        val e3 = next(v3) as ModEstimateV1
        assertEquals(listOf("Mod Estimate Based on Loss Changes - Minnesota", "640", "1.13", "320", "0.92", "0", "0.71"),
            shows(e3, R.id.estimateTitle, R.id.plus100Prime, R.id.plus100ResultMod, R.id.noChangePrime,
                R.id.noChangeResultMod, R.id.minus100Prime, R.id.minus100ResultMod))

        // ok closes the California notice that opening the saved record shows.
        val ca = openSaved(mn, "41,800,200,1000,300,0.5,0.2,false,,").also { ok() }
        val v4 = calculate(ca)!!
        click(v4, R.id.button_ModEstimate)
        val e4 = next(v4) as ModEstimateV4
        // Only California gets ModEstimateV4, which shows percentages and adds min, control and
        // experience values; 71 plus 22 gives 93.
        assertEquals(listOf("Mod Estimate Based on Loss Change - California", "640", "115%", "320", "93%", "0", "71%", "71", "22", "93"),
            shows(e4, R.id.estimateTitle, R.id.plus100Prime, R.id.plus100ResultMod, R.id.noChangePrime,
                R.id.noChangeResultMod, R.id.minus100Prime, R.id.minus100ResultMod, R.id.MinMod, R.id.ControlMod, R.id.ExpMod))

        menu(ca, R.id.SetPreferences)
        val nj = pick(next(ca)!!, R.id.IndNJ)
        val v5 = calculate(nj, "600", "400", "500", "300", "0.3", "0.6")!!
        click(v5, R.id.button_ModEstimate)
        val e5 = next(v5) as ModEstimateV1
        // New Jersey also uses ModEstimateV1 but renames the first column Final Adjusted Losses:
        // 910 doubles to 1,820, and the no-change mod equals the 0.910 from ModCalculateV5.
        assertEquals(listOf("Mod Estimate Based on Loss Changes - New Jersey", "Final Adjusted Losses", "1,820", "1.240", "910", "0.910", "0", "0.580"),
            shows(e5, R.id.estimateTitle, R.id.OneTwo, R.id.plus100Prime, R.id.plus100ResultMod, R.id.noChangePrime,
                R.id.noChangeResultMod, R.id.minus100Prime, R.id.minus100ResultMod))
    }

    @Test
    fun job15HelpTipsDisclaimerAndAbout() {
        val main = worksheet(R.id.StateNCCI)
        menu(main, R.id.Help)
        val help = next(main) as ModHelp
        // On a phone the help screen asks for portrait orientation.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, help.requestedOrientation)
        assertTrue(text(help, R.id.desc_helpLine8).startsWith("How to use SmartMod"))
        menu(main, R.id.Disclaimer)
        assertEquals("WebViewer file:///android_asset/more_info/Disclaimer.html", webPage(main))
        menu(main, R.id.About_emc)
        // The About page opened from the first worksheet and the one opened from the result screen
        // are expected on different hosts with the same query.
        assertEquals("WebViewer https://www.app-vendor.example/mobileAppLinks.html?link=s8", webPage(main))

        val v1 = calculate(main, "0.2", "5000", "3000", "4000", "2000", "2500", "10000", "3500", "1500")!!
        click(v1, R.id.button_Tips)
        assertEquals("WebViewer file:///android_asset/more_info/tips.html", webPage(v1))
        menu(v1, R.id.Disclaimer)
        assertEquals("WebViewer file:///android_asset/more_info/Disclaimer.html", webPage(v1))
        menu(v1, R.id.About_emc)
        assertEquals("WebViewer https://www.insurer.example/mobileAppLinks.html?link=s8", webPage(v1))

        menu(main, R.id.SetPreferences)
        // After a bureau state is picked, Help shows its bureau-state text, which the NCCI help
        // above lacks.
        val wi = pick(next(main)!!, R.id.IndWI)
        menu(wi, R.id.Help)
        val bureauHelp = next(wi) as ModHelp
        assertTrue(text(bureauHelp, R.id.desc_helpLine8).startsWith("How to use SmartMod for bureau states"))
    }

    /**
     * The qualifiers give an 800dp by 1280dp screen, where picking a state opens MainViewLand and
     * the pages open in WebViewerLand, some from landscape asset files.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun jobs2And15OnATabletOpenTheLandscapePages() {
        val prefs = firstStart()
        click(prefs, R.id.StateNCCI2)
        assertEquals("WebViewerLand file:///android_asset/more_info/ncci_map_land.html", webPage(prefs))
        val main = pick(prefs, R.id.IndNY) as MainViewLand
        menu(main, R.id.DisclaimerLand)
        assertEquals("WebViewerLand file:///android_asset/more_info/Disclaimer.Land.html", webPage(main))
        menu(main, R.id.About_emcLand)
        assertEquals("WebViewerLand https://www.insurer.example/mobileAppLinks.html?link=s8", webPage(main))
        // On this screen the Tips button is on the worksheet itself and works before any
        // calculation.
        click(main, R.id.button_Tips)
        assertEquals("WebViewerLand file:///android_asset/more_info/tips.html", webPage(main))
        menu(main, R.id.HelpLand)
        assertTrue(text(next(main) as ModHelp, R.id.desc_helpLine8).startsWith("How to use SmartMod for bureau states"))
    }
}
