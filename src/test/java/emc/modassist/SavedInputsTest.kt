/*
 * Drives the saved-inputs menu jobs through Robolectric the way a user takes them. MenuJobTest
 * holds sample row values, the expected saved lines and small helpers that open menu items, press
 * buttons, pick list items and type into the topmost showing dialog. SavedInputsTest chains those
 * helpers into save, open, delete, New and state-switch scenarios. Every helper that clicks ends
 * with idle(), so the dialogs and activity starts a click causes have happened before the next
 * assertion. Saved files are read back from the app's external files folder "saved" and compared
 * by their first line.
 */
package emc.modassist

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import emc.modassist.model.SmartModModel
import emc.modassist.ui.MainView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

import java.io.File

/** The menu jobs' shared steps (also used by EmailTest), as a user takes them. */
abstract class MenuJobTest : AppTest() {
    val NCCI = arrayOf("0.2", "1000", "2000", "3000", "4000", "0.5", "100", "0.3", "5000")
    /**
     * Five values, one per row the Pennsylvania view shows;
     * stateListsTheStatesAndLaysOutTheMainViewForTheChoice asserts that count of 5.
     */
    val PA = arrayOf("50000", "40000", "0.3", "2000", "1.05")
    /**
     * Six values each for Minnesota and New Jersey, matching the six rows those views fill and
     * read back in savedLinePerVersionOpensIntoItsRows.
     */
    val MN = arrayOf("30000", "10000", "25000", "8000", "0.5", "1.02")
    val NJ = arrayOf("10000", "20000", "9000", "18000", "0.4", "0.6")
    /**
     * The line Save writes for NCCI: a leading version number, the nine row values, the limited
     * flag, then two empty trailing fields. savedLinePerVersionOpensIntoItsRows checks the leading
     * 1 against SmartModModel.newVersionDisplay after opening.
     */
    val NCCI_LINE = "1,0.2,1000,2000,3000,4000,0.5,100,0.3,5000,false,,"
    val ROWS = listOf(R.id.rowAEdit, R.id.rowBEdit, R.id.rowCEdit, R.id.rowDEdit, R.id.rowEEdit,
        R.id.rowFEdit, R.id.rowGEdit, R.id.rowHEdit, R.id.rowIEdit)

    /**
     * A getter, so the path is rebuilt from the external storage directory on each access rather
     * than fixed when the test object is made.
     */
    val files get() = File(Environment.getExternalStorageDirectory(), "Android/data/emc.modassist/files")
    val saved get() = File(files, "saved")
    /**
     * Reads only the first line of the saved file; readLines()[0] throws if the file is missing or
     * empty, which fails the test.
     */
    fun line(name: String) = File(saved, name).readLines()[0]
    /**
     * Grants the storage permission to the application's shadow; without it Save only requests the
     * permission, as the first save test asserts.
     */
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The showing dialog on top (an error dialog may sit over the file-name dialog). */
    fun top() = ShadowDialog.getShownDialogs().last { it.isShowing }
    /**
     * Collects EditTexts depth first in child order, so the first text passed to type() lands in
     * the first field of the dialog.
     */
    fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> listOf()
    }
    /**
     * Skips ids the layout lacks and rows that are not shown, so the list length is the row count
     * of the current state's layout, e.g. 5 for Pennsylvania and 9 for NCCI.
     */
    fun rows(a: Activity) = ROWS.mapNotNull { a.findViewById<EditText>(it)?.takeIf { e -> e.isShown }?.text?.toString() }

    /** Starts the app; Back on the preferences request leaves the NCCI main view. */
    fun home(): Activity = startApp().also { dialog()!!.cancel(); idle() }
    /**
     * Calls onOptionsItemSelected directly with a RoboMenuItem rather than opening the options
     * menu.
     */
    fun menu(a: Activity, id: Int) { a.onOptionsItemSelected(RoboMenuItem(id)); idle() }
    /**
     * The topmost showing dialog must be an android.app.AlertDialog, or the cast throws.
     */
    fun press(which: Int) { (top() as AlertDialog).getButton(which).performClick(); idle() }
    fun pick(item: Int) { shadowOf(top() as AlertDialog).clickOnItem(item); idle() }
    fun ok() { top().findViewById<View>(R.id.okButton).performClick(); idle() }
    fun type(vararg text: String) = edits(top().window!!.decorView).zip(text).forEach { (e, t) -> e.setText(t) }
    /**
     * Positions follow the state list order asserted in the state test (0 NCCIStates, 6 Minnesota,
     * 7 New Jersey, 10 Pennsylvania). The !! fails for a choice that starts no activity, such as
     * California at 1.
     */
    fun state(main: Activity, item: Int): Activity { menu(main, R.id.StateSelect); pick(item); return next(main)!! }
    /**
     * Assumes the permission is granted so the name dialog opens; the dialog that follows (saved
     * notice or overwrite question) is left showing for the caller.
     */
    fun saveAs(a: Activity, name: String) { menu(a, R.id.SaveInputs); type(name); press(BUTTON_POSITIVE) }
    /**
     * Sets each row directly, without focus; findViewById must find every id zipped, or setText
     * throws on null.
     */
    fun fill(a: Activity, vararg values: String) = ROWS.zip(values).forEach { (id, v) -> a.findViewById<EditText>(id).setText(v) }
    /** Calculate with the first row focused, as the user's tap on it leaves it. */
    fun calculate(a: Activity): Activity {
        // Focus is set on row A before the tap so the calculation sees the focus state a user's
        // tap on that row would leave.
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.rowAEdit))
        a.findViewById<View>(R.id.buttonCalculate).performClick()
        idle()
        // The !! fails if Calculate started no result screen, e.g. on a validation error.
        return next(a)!!
    }
}

/** Jobs 10 to 14: save, open, delete, new entry and state switch from the main view's menu. */
class SavedInputsTest : MenuJobTest() {

    @Test
    fun saveAsksForPermissionAndNameRefusesBlankAndAsksBeforeOverwrite() {
        val main = home()
        fill(main, *NCCI)
        menu(main, R.id.SaveInputs)
        // Without the permission, the first Save only requests WRITE_EXTERNAL_STORAGE and shows no
        // dialog.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        assertNull(dialog())
        grant()
        menu(main, R.id.SaveInputs)
        assertTrue(dialogTexts().contains("[Enter filename to save inputs for analysis]"))
        // Saving with the name field empty shows an error over the still-open name dialog.
        press(BUTTON_POSITIVE)
        assertTrue(dialogTexts().contains("[A Filename must be entered]"))
        // Dismissing the error makes the name dialog the top showing dialog again, so type()
        // reaches its field.
        ok()
        type("acme")
        press(BUTTON_POSITIVE)
        assertEquals("[Alert] [File acme has been saved] [OK] ", dialogTexts())
        assertEquals(NCCI_LINE, line("acme"))
        ok()

        // Row A is changed so the file's content shows whether the overwrite happened: 0.2 becomes
        // 0.25.
        main.findViewById<EditText>(R.id.rowAEdit).setText("0.25")
        saveAs(main, "acme")
        assertTrue(dialogTexts().contains("[acme already exists. Do you want to overwrite?]"))
        press(BUTTON_POSITIVE)
        assertEquals("[Alert] [File acme has been saved] [OK] ", dialogTexts())
        assertTrue(line("acme").startsWith("1,0.25,1000,"))
        ok()
        main.findViewById<EditText>(R.id.rowAEdit).setText("0.3")
        saveAs(main, "acme")
        // Declining the overwrite leaves the file's row A at 0.25 rather than the 0.3 now on
        // screen.
        press(BUTTON_NEGATIVE)
        assertTrue(line("acme").startsWith("1,0.25,1000,"))
        assertFalse(main.isFinishing)
    }

    @Test
    fun openListsSavedFilesSortedAndRefillsTheMainView() {
        grant()
        val main = home()
        menu(main, R.id.openSavedInputs)
        // Before any save the saved folder has no files, so Open shows this notice instead of a
        // list.
        assertEquals("[Alert] [There are not any saved inputs to open.] [OK] ", dialogTexts())
        ok()
        fill(main, *NCCI)
        saveAs(main, "b")
        ok()
        main.findViewById<EditText>(R.id.rowAEdit).setText("0.4")
        // Files are saved as "b" then "A", so the list order A, b checked below comes from
        // sorting, not from creation order.
        saveAs(main, "A")
        ok()
        // The rows are blanked so that the values seen after opening can only come from the file.
        fill(main, "", "", "", "", "", "", "", "", "")
        menu(main, R.id.openSavedInputs)
        assertEquals("[Choose your saved inputs] [A] [b] ", dialogTexts())
        // Item 1 is "b", which holds the NCCI values with row A at 0.2; "A" has 0.4.
        pick(1)
        // Opening a file finishes the current main view and starts a new one that shows the saved
        // values.
        assertTrue(main.isFinishing)
        val again = next(main)!!
        assertEquals(NCCI.toList(), rows(again))

        // With external storage unmounted, Open reports the storage status instead of listing
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        menu(again, R.id.openSavedInputs)
        assertEquals("[External Storage Status] [External Storage Unavailable] [OK] ", dialogTexts())
    }

    @Test
    fun deleteListsFilesAndDeletesOnYesOnly() {
        grant()
        val main = home()
        menu(main, R.id.DeleteInputs)
        // No save has happened yet, so the saved folder is missing and Delete reports this
        // combined message.
        assertTrue(dialogTexts().contains("[Directory is empty or does not exist. Nothing to delete.]"))
        ok()
        fill(main, *NCCI)
        saveAs(main, "acme")
        ok()
        menu(main, R.id.DeleteInputs)
        assertEquals("[Choose analysis to be deleted.] [acme] ", dialogTexts())
        pick(0)
        assertTrue(dialogTexts().contains("[Confirm delete: acme]"))
        // The negative button aborts: a notice is shown and the file is kept.
        press(BUTTON_NEGATIVE)
        assertTrue(dialogTexts().contains("[Delete Aborted.]"))
        assertTrue(File(saved, "acme").exists())
        ok()
        menu(main, R.id.DeleteInputs)
        pick(0)
        press(BUTTON_POSITIVE)
        assertTrue(dialogTexts().contains("[File acme has been deleted]"))
        assertFalse(File(saved, "acme").exists())
        ok()
        menu(main, R.id.DeleteInputs)
        // After the only file is deleted the folder still exists but is empty, which gives a
        // different message than at the start.
        assertTrue(dialogTexts().contains("[Directory is empty.]"))
    }

    @Test
    fun newCancelKeepsContinueClearsSaveInputsChecksAndSavesFirst() {
        grant()
        val main = home()
        fill(main, *NCCI)
        menu(main, R.id.New)
        assertTrue(dialogTexts().contains("[Confirm New]"))
        // The neutral button cancels: no dialog remains, no activity starts and the rows keep
        // their values.
        press(BUTTON_NEUTRAL)
        assertNull(dialog())
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(NCCI.toList(), rows(main))

        menu(main, R.id.New)
        press(BUTTON_POSITIVE)
        // Continue starts a new main view with FLAG_ACTIVITY_CLEAR_TOP set, and it comes up with
        // all nine rows blank.
        assertTrue(shadowOf(main).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        val fresh = next(main)!!
        assertEquals(List(9) { "" }, rows(fresh))

        menu(fresh, R.id.New)
        // Save-first validates the rows before asking for a name, so with row A blank it shows an
        // error and creates no saved folder.
        press(BUTTON_NEGATIVE)
        assertTrue(dialogTexts().contains("[Row A has not been entered]"))
        assertFalse(saved.exists())
        ok()
        fill(fresh, *NCCI)
        menu(fresh, R.id.New)
        press(BUTTON_NEGATIVE)
        type("first")
        // With rows filled, save-first asks for a name, writes the same line as a plain save, then
        // finishes this view and opens a blank one.
        press(BUTTON_POSITIVE)
        assertEquals(NCCI_LINE, line("first"))
        ok()
        assertTrue(fresh.isFinishing)
        assertEquals(List(9) { "" }, rows(next(fresh)!!))
    }

    @Test
    fun stateListsTheStatesAndLaysOutTheMainViewForTheChoice() {
        val main = home()
        menu(main, R.id.StateSelect)
        // The adapter's items are read directly to check the full state list and its order.
        val list = (dialog() as AlertDialog).listView.adapter
        assertEquals(listOf("NCCIStates", "California-Disabled", "Delaware", "Indiana", "Massachusetts", "Michigan",
            "Minnesota", "New Jersey", "New York", "North Carolina", "Pennsylvania", "Wisconsin"),
            (0 until list.count).map { list.getItem(it) })
        // Choosing California only shows a notice; no activity is started and the main view stays
        // open.
        pick(1)
        assertTrue(dialogTexts().contains("[Switching to California Disabled]"))
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(main.isFinishing)
        ok()

        // Pennsylvania at position 10 replaces the main view with one titled for Pennsylvania that
        // shows five rows.
        val pa = state(main, 10)
        assertTrue(main.isFinishing)
        assertTrue(texts(pa).contains("[Pennsylvania Experience Rating Worksheet]"))
        assertEquals(5, rows(pa).size)
        val ncci = state(pa, 0)
        assertTrue(texts(ncci).contains("[NCCI Experience Rating Worksheet]"))
        assertEquals(9, rows(ncci).size)
    }

    /** FileSaveHelper's line per version family, and MainViewSelectAndDisplay filling it back in. */
    @Test
    fun savedLinePerVersionOpensIntoItsRows() {
        grant()
        // The main view is reassigned each round, because every state switch and every open
        // finishes the old activity and starts a new one.
        var main = home()
        for ((n, item) in listOf(0 to NCCI_LINE, 10 to "21,50000,40000,0.3,2000,1.05,false,,",
            6 to "31,30000,10000,25000,8000,0.5,1.02,false,,", 7 to "51,10000,20000,9000,18000,0.4,0.6,false,,").withIndex()) {
            // Looks up the row values for the state position in this pair, e.g. 10 gives the five
            // PA values.
            val values = mapOf(0 to NCCI, 10 to PA, 6 to MN, 7 to NJ)[item.first]!!
            main = state(main, item.first)
            fill(main, *values)
            // Names run 'd', 'c', 'b', 'a' for n = 0 to 3, so pick(0) below always opens the file
            // just saved.
            val name = "${'d' - n}"  // each new name sorts first
            saveAs(main, name)
            ok()
            assertEquals(item.second, line(name))
            // Switching away before opening (NCCI to Pennsylvania, the others to NCCI) means the
            // open itself must lay out the saved file's state.
            main = state(main, if (item.first == 0) 10 else 0)
            menu(main, R.id.openSavedInputs)
            pick(0)
            main = next(main)!!
            // The version shown after opening must equal the line's leading number: 1, 21, 31 and
            // 51 in turn.
            assertEquals(item.second.substringBefore(','), "${SmartModModel.newVersionDisplay}")
            assertEquals(values.toList(), rows(main))
        }
    }

    @Test
    fun limitedModIsReadBackIntoTheCalculationAndSavedAgain() {
        grant()
        saved.mkdirs()
        // Files are written directly, one with the limited flag true and a 1.30 mod; "lim" lists
        // before "mn", so lim is item 0 and mn is item 1.
        File(saved, "lim").writeText("1,0.2,1000,2000,3000,4000,0.5,100,0.3,5000,true,1.30,\n")
        File(saved, "mn").writeText("31,30000,10000,25000,8000,0.5,1.02,true,\n")
        val main = home()
        menu(main, R.id.openSavedInputs)
        // Opens "mn", whose limited flag is true but whose mod field is empty.
        pick(1)
        // A limited flag saved without a mod (eight fields) still reaches the main view.
        assertEquals("true", shadowOf(main).nextStartedActivity.getStringExtra("limited"))
        menu(main, R.id.openSavedInputs)
        pick(0)
        val opened = next(main)!!
        saveAs(opened, "same")
        // Saving the opened view writes the limited flag and the 1.30 mod back unchanged.
        assertEquals("1,0.2,1000,2000,3000,4000,0.5,100,0.3,5000,true,1.30,", line("same"))
        ok()
        val calc = calculate(opened)
        // The result screen shows the saved 1.30 as the experience mod, and saving from that
        // screen writes the same line again.
        assertTrue(texts(calc).contains("[Experience mod] [1.30]"))
        ok()
        saveAs(calc, "again")
        assertEquals("1,0.2,1000,2000,3000,4000,0.5,100,0.3,5000,true,1.30,", line("again"))
    }

    @Test
    fun saveTypeResetsAfterSaveAndOverwrite() {
        grant()
        val main = home()
        fill(main, *NCCI)
        val calc = calculate(main)
        saveAs(calc, "x")
        // After a plain save, SmartModModel.saveType is "save" and no activity is started.
        assertEquals("save", SmartModModel.saveType)
        ok()
        assertNull(shadowOf(calc).nextStartedActivity)

        menu(calc, R.id.New)
        press(BUTTON_NEGATIVE)
        // Save-first from New sets saveType to "newCalc" before the name is asked.
        assertEquals("newCalc", SmartModModel.saveType)
        type("x")
        press(BUTTON_POSITIVE)
        // "x" already exists, so the overwrite question appears; accepting it sets saveType to
        // "new" and ends in a blank MainView.
        press(BUTTON_POSITIVE)
        assertEquals("new", SmartModModel.saveType)
        ok()
        assertTrue(calc.isFinishing)
        val fresh = next(calc)!!
        assertTrue(fresh is MainView)
        assertEquals(List(9) { "" }, rows(fresh))

        fill(fresh, *NCCI)
        menu(fresh, R.id.New)
        press(BUTTON_NEGATIVE)
        type("x")
        press(BUTTON_POSITIVE)
        // Declining the overwrite still ends in a blank main view.
        press(BUTTON_NEGATIVE)
        assertEquals(List(9) { "" }, rows(next(fresh)!!))
    }

    @Test
    fun californiaOpensFromSavedInputsButRefusesSaveAndNew() {
        grant()
        saved.mkdirs()
        // A California line, version 41, written directly, since California cannot be chosen from
        // the state menu.
        File(saved, "ca").writeText("41,30000,10000,25000,8000,0.5,0.4,false,,\n")
        val main = home()
        menu(main, R.id.openSavedInputs)
        pick(0)
        val ca = next(main)!!
        // Opening it shows the disabled notice yet still lays out and fills its six rows.
        assertTrue(dialogTexts().contains("[California Analysis Disabled]"))
        ok()
        assertEquals(listOf("30000", "10000", "25000", "8000", "0.5", "0.4"), rows(ca))
        val calc = calculate(ca)
        for (screen in listOf(ca, calc)) {
            // Save and New are refused both on the opened view and on its result screen.
            menu(screen, R.id.SaveInputs)
            assertTrue(dialogTexts().contains("[Saved Inputs Disabled]"))
            ok()
            menu(screen, R.id.New)
            assertTrue(dialogTexts().contains("[New Entry Unavailable]"))
            ok()
        }
        // Neither refused Save wrote anything, so "ca" is still the only file.
        assertEquals(listOf("ca"), saved.list()!!.toList())
    }
}
