package emc.modassist

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import emc.modassist.helpers.ModSetPreferences
import emc.modassist.ui.MainView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.io.File

/** A user's steps on the worksheets: first start, default state, rows, Calculate, menus. */
abstract class WorksheetSteps : AppTest() {

    val rows = intArrayOf(R.id.rowAEdit, R.id.rowBEdit, R.id.rowCEdit, R.id.rowDEdit, R.id.rowEEdit,
        R.id.rowFEdit, R.id.rowGEdit, R.id.rowHEdit, R.id.rowIEdit)
    val files = File(Environment.getExternalStorageDirectory(), "Android/data/emc.modassist/files")

    fun ok() { dialog()!!.findViewById<Button>(R.id.okButton).performClick(); idle() }
    fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    fun menu(a: Activity, id: Int) { shadowOf(a).clickMenuItem(id); idle() }
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun shows(a: Activity, vararg ids: Int) = ids.map { text(a, it) }

    /** The first start: no preferences file, so the main view asks for one; OK opens ModSetPreferences. */
    fun firstStart(): Activity {
        val main = startApp()
        assertEquals("[Alert] [Please set default preferences to continue.] [OK] ", dialogTexts())
        ok()
        val prefs = next(main) as ModSetPreferences
        // The storage permission request it makes on opening: the user allows it.
        val request = shadowOf(prefs).nextStartedActivityForResult.also { shadowOf(prefs).nextStartedActivity }
        shadowOf(prefs.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        prefs.onRequestPermissionsResult(request.requestCode, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        return prefs
    }

    /** On ModSetPreferences: the state's button, then "State Selection" OK; returns the main view. */
    fun pick(prefs: Activity, button: Int): Activity {
        click(prefs, button)
        assertTrue(dialogTexts().startsWith("[State Selection] [Default state preference is set as "))
        ok()
        return next(prefs)!!
    }

    /** Main view for a state, from a first start. */
    fun worksheet(button: Int) = pick(firstStart(), button).also { if (dialog() != null) ok() }

    /** Fills the rows in order and taps Calculate; returns the result screen, if any. */
    fun calculate(main: Activity, vararg values: String): Activity? {
        values.forEachIndexed { i, v -> main.findViewById<EditText>(rows[i]).setText(v) }
        click(main, R.id.buttonCalculate)
        return next(main)
    }

    fun errorAndNoResult(main: Activity, message: String) {
        assertEquals("[Error] [$message] [OK] ", dialogTexts())
        assertNull(shadowOf(main).nextStartedActivity)
        ok()
    }

    /** The web page screen [from] opened: its class and the address its WebView loads; an asset must exist. */
    fun webPage(from: Activity): String {
        val page = next(from)!!
        val url = shadowOf(page.findViewById<WebView>(R.id.modassist_webView)).lastLoadedUrl
        if (url.startsWith("file:///android_asset/")) page.assets.open(url.removePrefix("file:///android_asset/")).close()
        return page.javaClass.simpleName + " " + url
    }

    /** Writes a saved-inputs file as the app's Save writes it, then opens it through the main view's menu. */
    fun openSaved(main: Activity, line: String): Activity {
        File(files, "saved").mkdirs()
        File(files, "saved/inputs").writeText(line + "\n")
        menu(main, R.id.openSavedInputs)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        return next(main) as MainView
    }
}
