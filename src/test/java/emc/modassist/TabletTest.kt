/*
 * Tests MainViewLand, the landscape tablet main view, under a w800dp-h1280dp-land configuration.
 * Each test picks the default state by writing the preferences file with its state number before
 * startApp. The helpers write app files under external storage, fill rows with focus, tap the
 * landscape Calculate button and read result TextViews by id, while menu items are clicked through
 * the activity's shadow. Tests check each state family's figures, the second tablet layout, a
 * preferences file with no state number, saved limited mods, and where each menu item leads.
 */
package emc.modassist

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.os.Environment
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import emc.modassist.helpers.ModSetPreferences
import emc.modassist.helpers.WebViewerLand
import emc.modassist.ui.MainViewLand
import emc.modassist.ui.ModHelp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

import java.io.File

/** Job 9: the tablet main view MainViewLand (10-inch bucket unless a test says otherwise). */
@Config(qualifiers = "w800dp-h1280dp-land")
class TabletTest : AppTest() {
    private val rows = intArrayOf(R.id.rowAEdit, R.id.rowBEdit, R.id.rowCEdit, R.id.rowDEdit, R.id.rowEEdit,
        R.id.rowFEdit, R.id.rowGEdit, R.id.rowHEdit, R.id.rowIEdit)

    /**
     * Creates the folder under the app's external files directory, then writes the line with a
     * trailing newline, replacing any earlier file of that name.
     */
    private fun appFile(folder: String, name: String, line: String) =
        File(Environment.getExternalStorageDirectory(), "Android/data/emc.modassist/files/$folder")
            .run { mkdirs(); File(this, name).writeText(line + "\n") }

    /** The default state as ModSetPreferences writes it. */
    private fun prefs(code: Int) = appFile("preferences", "preferences", "$code")

    /**
     * Each row is focused before its text is set, so focus ends on the last row filled. Values
     * beyond those given leave later rows unchanged.
     */
    private fun calculate(a: Activity, vararg values: String) {
        values.forEachIndexed { i, v -> a.findViewById<EditText>(rows[i]).run { requestFocus(); setText(v) } }
        a.findViewById<Button>(R.id.buttonCalculateL).performClick()
        idle()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Clicks the item through the shadow activity and then idles, so any dialog or activity it
     * causes is ready to check.
     */
    private fun menu(a: Activity, id: Int) {
        shadowOf(a).clickMenuItem(id)
        idle()
    }

    @Test
    fun eachFamilyLaysOutAndCalculatesWithItsEstimateTable() {
        // Preferences code 1 makes NCCI the default state; codes 31, 41 and 51 are used below for
        // Minnesota, California and New Jersey.
        prefs(1)
        val ncci = startApp()
        assertTrue(ncci is MainViewLand)
        assertTrue(texts(ncci).contains("NCCI Experience Rating Worksheet"))
        // Calculate with every row empty reports row A missing and leaves the mod field blank.
        ncci.findViewById<Button>(R.id.buttonCalculateL).performClick()
        idle()
        assertTrue(dialogTexts().contains("Row A has not been entered"))
        assertEquals("", text(ncci, R.id.sevenTwo))
        dialog()!!.dismiss()
        // Actual 300 + (1000 × 0.7 + 100) + 200 × 0.3 = 1160; expected 400 + 800 + 1000 × 0.3 = 1500.
        calculate(ncci, "0.3", "0", "1000", "500", "400", "200", "100", "50", "300")
        assertEquals("1,160", text(ncci, R.id.twoFive))
        assertEquals("1,500", text(ncci, R.id.threeFive))
        assertEquals("0.77", text(ncci, R.id.sevenTwo))      // 1160 / 1500
        assertEquals("0.53", text(ncci, R.id.eightTwo))      // 800 / 1500
        // The difference of the two ratios above: 0.77 − 0.53 = 0.24.
        assertEquals("0.24", text(ncci, R.id.nineTwo))
        assertEquals("720", text(ncci, R.id.plus100Prime))   // 2 × (300 + 60)
        assertEquals("1.01", text(ncci, R.id.plus100ResultMod))
        assertEquals("0.53", text(ncci, R.id.minus100ResultMod))

        // Switching state through the menu starts a new activity, picked up with next().
        menu(ncci, R.id.Pennsylvania)
        val pa = next(ncci)!!
        assertTrue(texts(pa).contains("Pennsylvania Experience Rating Worksheet"))
        assertTrue(texts(pa).contains("Pennsylvania Experience Mod Calculation"))
        // (100 × 0.5 + 0.1 × 200 + 0.5 × 200) / 200 = 0.85, within 0.75..1.25 of the prior mod 1.0.
        calculate(pa, "100", "200", "0.5", "0.1", "1.0")
        assertEquals("0.850", text(pa, R.id.v2Line3))
        assertEquals("0.750", text(pa, R.id.eightTwo))
        assertEquals("1.250", text(pa, R.id.nineTwo))
        assertEquals("0.850", text(pa, R.id.tenTwoVTwo))
        assertEquals("0.600", text(pa, R.id.oneElevenBTwo)) // (20 + 100) / 200
        // Individual 1.305 held at 1.000 (prior 0.80 + 25%): the phone's outlook, floored at the no-loss 0.585.
        calculate(pa, "80000", "50000", "0.45", "0.035", "0.80")
        // These three fields take the second set of PA figures, which drives the individual mod
        // far past the prior mod.
        assertEquals(listOf("0.750", "0.585", "0.585"), listOf(R.id.oneElevenCTwo, R.id.oneElevenDTwo, R.id.oneElevenETwo).map { text(pa, it) })

        menu(pa, R.id.Minnesota)
        val mn = next(pa)!!
        assertTrue(texts(mn).contains("Minnesota Experience Mod Calculation"))
        // (200 + 500 + 600 × 0.2 + 700 × 0.8) / (300 + 500 + 700 × 0.2 + 560) = 1380 / 1500.
        calculate(mn, "800", "200", "1000", "300", "0.2", "500")
        assertEquals("0.92", text(mn, R.id.sevenTwo))
        assertEquals("0.71", text(mn, R.id.eightTwo))        // 1060 / 1500
        // The difference of the two ratios above: 0.92 − 0.71 = 0.21.
        assertEquals("0.21", text(mn, R.id.nineTwo))
        assertEquals("640", text(mn, R.id.plus100Prime))     // 2 × (200 + 600 × 0.2)
        assertEquals("1.13", text(mn, R.id.plus100ResultMod))
        assertEquals("0.71", text(mn, R.id.minus100ResultMod))

        menu(mn, R.id.New_Jersey)
        val nj = next(mn)!!
        assertTrue(texts(nj).contains("New Jersey Experience Mod Calculation"))
        // (500 × 0.3 + 300 × 0.6 + 600 × 0.7 + 400 × 0.4) / 1000 = 0.91; at no losses 580 / 1000.
        calculate(nj, "600", "400", "500", "300", "0.3", "0.6")
        assertEquals("0.910", text(nj, R.id.sevenTwo))
        assertEquals("0.580", text(nj, R.id.eightTwo))
        // The difference of the two ratios above: 0.910 − 0.580 = 0.330.
        assertEquals("0.330", text(nj, R.id.nineTwo))
        assertEquals("1,820", text(nj, R.id.plus100Prime))   // 2 × 1000 × 0.91
        assertEquals("1.240", text(nj, R.id.plus100ResultMod))
        assertEquals("0.580", text(nj, R.id.minus100ResultMod))

        // California cannot be chosen from the menu: a new start with it as the default state.
        freshProcess()
        // Code 41 makes California the default state for the new start.
        prefs(41)
        val ca = startApp()
        assertTrue(texts(ca).contains("California Experience Mod Calculation"))
        // (200 × 0.5 + 300 × 0.5 + 600 × 0.2 + 700 × 0.8) / 1000 = 93%; at no losses (150 + 560) / 1000.
        calculate(ca, "800", "200", "1000", "300", "0.5", "0.2")
        assertEquals("93%", text(ca, R.id.sevenTwo))
        assertEquals("71%", text(ca, R.id.eightTwo))
        // The difference of the two percentages above: 93% − 71% = 22%.
        assertEquals("22%", text(ca, R.id.nineTwo))
        assertEquals("640", text(ca, R.id.plus100Prime))     // 2 × (200 + 600 × 0.2)
        assertEquals("115%", text(ca, R.id.plus100ResultMod))
        assertEquals("71%", text(ca, R.id.minus100ResultMod))
    }

    @Test
    @Config(qualifiers = "w1024dp-h700dp-land")
    fun sevenInchTabletUsesItsOwnLayout() {
        // The w1024dp-h700dp-land qualifier selects the seven-inch layout, checked through its own
        // title and label ids with New Jersey as the default state.
        prefs(51)
        val nj = startApp()
        assertEquals("New Jersey Experience Mod Calculation", text(nj, R.id.calcTitleV5))
        assertEquals("Final Adjusted Losses", text(nj, R.id.OneTwo))
        calculate(nj, "600", "400", "500", "300", "0.3", "0.6")
        assertEquals("0.910", text(nj, R.id.sevenTwo))
        assertEquals("0.580", text(nj, R.id.minus100ResultMod))
    }

    @Test
    fun aPreferencesFileWithNoStateNumberAsksForTheDefaults() {
        // The preferences file holds text rather than a state number, so startup asks for the
        // defaults again.
        appFile("preferences", "preferences", "NJ")
        startApp()
        assertTrue(dialogTexts().contains("Please set default preferences to continue."))
    }

    @Test
    fun savedModFarFromTheCalculatedOneIsShownLimited() {
        prefs(31)
        // Both files hold the same Minnesota rows with the limited flag set and differ only in the
        // saved mod: 1.05 and 0.93.
        appFile("saved", "acme", "31,800,200,1000,300,0.2,500,true,1.05,")
        appFile("saved", "beta", "31,800,200,1000,300,0.2,500,true,0.93,")
        val main = startApp()
        menu(main, R.id.openSavedInputsLand)
        var list = (dialog() as AlertDialog).listView
        // Clicks the first row of the list, "acme", through the ListView itself.
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
        val acme = next(main)!!
        // 1.05 is 0.13 from the calculated 0.92: kept, red, with the limited-mod dialog.
        assertTrue(dialogTexts().contains("Experience Mod Limited"))
        dialog()!!.dismiss()
        assertEquals("1.05", text(acme, R.id.sevenTwo))
        assertEquals(ContextCompat.getColor(acme, R.color.red), acme.findViewById<TextView>(R.id.sevenTwo).currentTextColor)
        assertEquals("0.34", text(acme, R.id.nineTwo))       // 1.05 − 0.71
        assertEquals("1.39", text(acme, R.id.plus100ResultMod))

        menu(acme, R.id.openSavedInputsLand)
        list = (dialog() as AlertDialog).listView
        // Position 1 is "beta", since the list shows the names in order.
        list.performItemClick(list.getChildAt(1), 1, 1)
        idle()
        val beta = next(acme)!!
        // 0.93 is within 0.019 of 0.92: the calculated mod wins.
        assertEquals("0.92", text(beta, R.id.sevenTwo))
        assertEquals(ContextCompat.getColor(beta, R.color.mainTextColor), beta.findViewById<TextView>(R.id.sevenTwo).currentTextColor)
    }

    @Test
    fun menuReachesTheSameHelpersAsThePortraitView() {
        prefs(31)
        val main = startApp()
        // Each call takes the next started intent off the queue, so every check sees only the
        // start caused by the step just before it.
        val started = { shadowOf(main).nextStartedActivity }
        menu(main, R.id.HelpLand)
        assertEquals(ModHelp::class.java.name, started().component!!.className)
        main.findViewById<Button>(R.id.button_Tips).performClick()
        started().let {
            assertEquals(WebViewerLand::class.java.name, it.component!!.className)
            assertEquals("file:///android_asset/more_info/tips.html", it.getStringExtra("assetsHtmlPathToLoad"))
        }
        menu(main, R.id.DisclaimerLand)
        assertEquals("file:///android_asset/more_info/Disclaimer.Land.html", started().getStringExtra("assetsHtmlPathToLoad"))
        menu(main, R.id.About_emcLand)
        assertEquals(WebViewerLand::class.java.name, started().component!!.className)

        // All rows are still empty here, so Save and Email both stop at the missing Actual
        // Incurred Losses.
        val dialogs = listOf(
            R.id.NewLand to "Confirm New",
            R.id.openSavedInputsLand to "There are not any saved inputs to open.",
            R.id.DeleteInputsLand to "Nothing to delete.",
            R.id.SaveInputsLand to "Actual Incurred Losses has not been entered",
            R.id.EmailLand to "Actual Incurred Losses has not been entered",
            R.id.California to "switching to California is disabled")
        for ((id, shown) in dialogs) {
            menu(main, id)
            // dialogTexts() is passed as the failure message, so a mismatch shows the texts that
            // were on screen.
            assertTrue(dialogTexts(), dialogTexts().contains(shown))
            dialog()!!.dismiss()
        }
        // Import: the sign-in choice, or the no-internet notice while the insurer's service is down.
        menu(main, R.id.ImportInputs)
        assertTrue(dialogTexts().contains("Internet is not currently available") || dialog()!!.findViewById<android.view.View>(R.id.agentRadio) != null)
        dialog()!!.dismiss()
        // Neither the dialogs above nor Import started any activity, and the main view is still
        // open.
        assertNull(started())
        assertFalse(main.isFinishing)

        // Rows A to F are filled but nothing is calculated yet, so Email asks for the mod first.
        for (row in 0..5) main.findViewById<EditText>(rows[row]).setText("0.5")
        menu(main, R.id.EmailLand)
        assertTrue(dialogTexts().contains("Current Experience Mod has not been calculated"))
        dialog()!!.dismiss()
        calculate(main, "800", "200", "1000", "300", "0.2", "500")
        // Below API 23 the permission comes with the install, so Email goes straight on.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set through reflection and restored in finally, so later steps and tests run
        // at the real level even if the menu click throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try { menu(main, R.id.EmailLand) } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        assertTrue(dialogTexts().contains("Company Name Entry:"))
        dialog()!!.dismiss()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission granted, Email at the real SDK level also goes straight to the
        // company name entry.
        menu(main, R.id.EmailLand)
        assertTrue(dialogTexts().contains("Company Name Entry:"))
        dialog()!!.dismiss()
        menu(main, R.id.SaveInputsLand)
        assertTrue(dialogTexts().contains("Enter filename to save inputs"))
        dialog()!!.dismiss()

        // Choosing Delaware from the menu finishes this view and opens Delaware's worksheet.
        menu(main, R.id.Delaware)
        assertTrue(main.isFinishing)
        val de = next(main)!!
        assertTrue(texts(de).contains("Delaware Experience Rating Worksheet"))
        // Set Preferences starts ModSetPreferences and finishes the worksheet.
        menu(de, R.id.SetPreferences)
        assertEquals(ModSetPreferences::class.java.name, shadowOf(de).nextStartedActivity.component!!.className)
        assertTrue(de.isFinishing)
    }
}
