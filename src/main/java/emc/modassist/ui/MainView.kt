/*
 * Drives the main data-entry screen. On creation it locks portrait orientation, reads screen flags
 * and the user type from SmartModModelHelper, and loads the version value from a preferences file
 * on first run. It then builds the layout and binds up to nine row fields, whose count depends on
 * versionDisplay. When the launching intent carries saved entries, they are copied both into the
 * rows and into passedInText snapshots, which dataEnteredChanged later compares with the current
 * row text. Menu actions and the Calculate button hand the rows, built by createInputArray, to
 * helper classes, while shared state such as the import flag, file name and version value lives in
 * SmartModModelHelper.
 */
package emc.modassist.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import emc.modassist.R
import emc.modassist.helpers.CheckEntries
import emc.modassist.helpers.ChoiceFunction
import emc.modassist.helpers.DialogsHelper
import emc.modassist.helpers.MainViewHelper
import emc.modassist.helpers.MainViewSelectAndDisplay
import emc.modassist.helpers.MainViewSetLayout
import emc.modassist.helpers.ModSetPreferences
import emc.modassist.helpers.SelectAndDelete
import emc.modassist.helpers.SmartModModelHelper
import emc.modassist.helpers.Utilities
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class MainView : MainViewHelper() {
    /**
     * Name from the intent's selectedName extra; it is an empty string when the extra is absent.
     */
    private var selectedName: String? = null
    /**
     * Text of the mod extra, stored in SmartModModelHelper as the saved value; it is empty when
     * the extra is absent.
     */
    private lateinit var expMod: String
    private var userType: String? = null
    private var newData: Boolean = false
    private var imported: Boolean = false
    /**
     * Assigned only on the path that restores saved entries; on every other path it stays
     * unassigned.
     */
    private lateinit var savedFileName: String
    private val activity = this
    private lateinit var imm: InputMethodManager
    private var keyboardUp: Boolean = false
    private var entriesOK: Boolean = false
    /**
     * Copied from index 1 of the screen-size flags in onCreate and passed to MainViewSetLayout.
     */
    var viewPortraitFlag360dp: Boolean = false
    /**
     * Copied from index 2 of the screen-size flags in onCreate and passed to MainViewSetLayout.
     */
    var viewHeightIsLong: Boolean = false
    var toolbar: Toolbar? = null
    private var instance: Bundle? = null
    private lateinit var rowAEdit: EditText
    private lateinit var rowBEdit: EditText
    private lateinit var rowCEdit: EditText
    private lateinit var rowDEdit: EditText
    private lateinit var rowEEdit: EditText
    private lateinit var rowFEdit: EditText
    private lateinit var rowGEdit: EditText
    private lateinit var rowHEdit: EditText
    private lateinit var rowIEdit: EditText
    /**
     * Last array built by createInputArray for the save and new-entry menu actions.
     */
    private lateinit var fieldValueArray: Array<String>
    /**
     * Snapshot of the entry values loaded from the intent; each defaults to empty, so on a fresh
     * screen any typed text counts as a change in dataEnteredChanged.
     */
    private var passedInText1 = ""
    private var passedInText2 = ""
    private var passedInText3 = ""
    private var passedInText4 = ""
    private var passedInText5 = ""
    private var passedInText6= ""
    private var passedInText7 = ""
    private var passedInText8 = ""
    private var passedInText9 = ""
    /**
     * Row text captured by dataEnteredChanged; entered6 to entered9 are written and read under the
     * same version tests, so they are never read while unassigned.
     */
    private lateinit var entered1: String
    private lateinit var entered2: String
    private lateinit var entered3: String
    private lateinit var entered4: String
    private lateinit var entered5: String
    private lateinit var entered6: String
    private lateinit var entered7: String
    private lateinit var entered8: String
    private lateinit var entered9: String
    lateinit var dept: String
    /**
     * Restored from the intent and pushed to SmartModModelHelper.
     */
    private var limited: Boolean = false
    /**
     * Saved inputs and preferences sit under the external storage root; dir goes to
     * MainViewSelectAndDisplay and preferenceFilePath to getPreferences.
     */
    private val root = Environment.getExternalStorageDirectory()
    private val dir = File(root.absolutePath + "/Android/data/emc.modassist/files/saved")
    private val preferenceFilePath = File(root.absolutePath + "/Android/data/emc.modassist/files/preferences")
    private var actionBar: ActionBar? = null
    /**
     * Replaced by the helper's branch list when onResume finds a retry flag.
     */
    private var branches : Array<CharSequence> = arrayOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = savedInstanceState
        // Permits every kind of operation on the main thread, including the disk reads
        // getPreferences performs during onCreate.
        StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                        .permitAll().build()
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Only indexes 1 and 2 of the returned flags are used here.
        val screenSizes = SmartModModelHelper().getScreenSizes()
        this.viewPortraitFlag360dp = screenSizes[1]
        this.viewHeightIsLong = screenSizes[2]
        userType = SmartModModelHelper().getUserType()
        keyboardUp = false

        // The preferences file is read only while the helper's flag is unset; getPreferences also
        // sets the flag itself when it finds a positive value.
        if (!SmartModModelHelper().getPreferencesFlag())
        {
            getPreferences(preferenceFilePath)
            SmartModModelHelper().setPreferencesFlag(true)
        }

        // Read after getPreferences so a value just loaded from the file reaches versionDisplay,
        // and before checkForIntent because loadFieldObjects and the restore path branch on it.
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()

        checkForIntent()
        setCaveatParagraph(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        val inflater = menuInflater
        inflater.inflate(R.menu.entry_menu, menu)
        // The input method manager is fetched here and again in the Calculate handler, so hiding
        // the keyboard does not depend on the menu having been built.
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // Handled items other than home fall out of the when and return false; home returns the
        // superclass result and an unknown id returns true.
        when (item.itemId) {
            R.id.Help ->
                startActivityForResult(Intent(this, ModHelp::class.java), 0)

            // Opening and deleting saved inputs need mounted external media; without it only a
            // status dialog is shown.
            R.id.openSavedInputs ->
                if (Utilities().checkExternalMedia())
                {
                    selectAndDisplay()
                }
                else
                {
                    ChoiceFunction().passedFunction(99, this)
                    DialogsHelper().genericDialog(this, "External Storage Unavailable", "External Storage Status", Unit)
                }

            R.id.StateSelect ->
                DialogsHelper().stateSelectionDialog(this)

            // A versionDisplay of 41 blocks saving. For any other value the array is written only
            // when CheckEntries passes, while entriesOK is set to true either way.
            R.id.SaveInputs ->
                if (versionDisplay != 41)
                {
                    if (CheckEntries().checkEntries(versionDisplay, this))
                    {
                        // Marks the write as a save in the shared helper before the array is built
                        // and handed to Utilities.
                        SmartModModelHelper().setSaveType("save")
                        this.fieldValueArray = createInputArray()
                        Utilities().writeToSDCard(this, activity, this.fieldValueArray)
                    }
                    entriesOK = true
                }
                else
                {
                    ChoiceFunction().passedFunction(99, this)
                    DialogsHelper().genericDialog(this, "Saving Inputs for California is currently disabled until new state calculations and requirements are completed.", "Saved Inputs Disabled", Unit)
                }

            // The new-entry dialog receives the current rows, tagged with the caller name Main.
            R.id.New ->
                if (versionDisplay != 41)
                {
                    this.fieldValueArray = createInputArray()
                    DialogsHelper().newInputsDialog(this, versionDisplay, this, this.fieldValueArray, "Main")
                }
                else
                {
                    ChoiceFunction().passedFunction(99, this)
                    DialogsHelper().genericDialog(this, "A new entry for California is unavailable.", "New Entry Unavailable", Unit)
                }

            R.id.SetPreferences ->
                startActivity(Intent(this, ModSetPreferences::class.java))

            R.id.DeleteInputs ->
                if (Utilities().checkExternalMedia())
                {
                    SelectAndDelete().run(this)
                }
                else
                {
                    ChoiceFunction().passedFunction(99, this)
                    DialogsHelper().genericDialog(this, "External Storage Unavailable", "External Storage Status", Unit)
                }

            R.id.ImportInputs ->
                Utilities().getImports(this)

            R.id.About_emc ->
                Utilities().showWebView(this,"https://www.app-vendor.example/mobileAppLinks.html?link=s8", "portrait")

            R.id.Disclaimer ->
                Utilities().showWebView(this, "file:///android_asset/more_info/Disclaimer.html", "portrait")

            R.id.modassist_compat_menu_overflow ->
                openOptionsMenu()

            // The up arrow appears only for imported inputs; pressing it clears the import flag
            // and hides the arrow before the superclass handles the item.
            android.R.id.home ->
                run {
                    SmartModModelHelper().setIfImported(false)
                    supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                    supportActionBar!!.setHomeButtonEnabled(false)
                    return super.onOptionsItemSelected(item)
                }

            else ->
                return true
        }

        return false
    }

    override fun onResume() {
        super.onResume()
        val intent = this.intent
        val bundle = intent.extras

        // Nothing happens unless the launching intent has extras with a retry string.
        if (bundle == null || bundle.getString("retry") == null)
        {
            return
        }

        // The comparison ignores case, so "TRUE" also counts. The intent never changes here, so
        // while it carries retry=true the agent dialog reopens on every resume.
        if (bundle.getString("retry")!!.equals("true", true))
        {
            branches = SmartModModelHelper().getBranches()
            DialogsHelper().agentSelectDialog(this, "")
        }
    }

    /**
     * Back stores 1 as the shared version value, then onBackPressed clears session state and
     * finishes; the key is reported as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                SmartModModelHelper().setNewVersionDisplay(1)
                onBackPressed()
                true
            }
            else -> {
                // Keys the superclass leaves unhandled go on to the window's default handling.
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onBackPressed()
    {
        // Clears the user id, cookie flag and import flag in the shared helper before closing, so
        // none of them carries over to whatever reads them next.
        SmartModModelHelper().setNewUserId("")
        SmartModModelHelper().setNewCookieFlag(false)
        backActionbarDisable()
        finish()
    }

    /**
     * Every path builds the layout, toolbar and row bindings in that order, and loadFieldObjects
     * must follow setLayout because it looks up views the layout created. Saved values are
     * restored only from an intent that has extras, lacks an isNew of true and carries an Entry1
     * string.
     */
    private fun checkForIntent()
    {
        val intent = intent

        val bundle = intent.extras
        val parms: RelativeLayout.LayoutParams
        val linearView: View
        var extraValue : Any?
        if (bundle != null)
        {
            // bundle.get returns Any?, so only a Boolean true counts as new; the string true does
            // not.
            if (bundle.get("isNew") != true)
            {
                // passed in data object
                if (bundle.getString("Entry1") != null)
                {
                    setLayout()
                    setToolbarsAndButtons()
                    loadFieldObjects()
                    val view = findViewById<TextView>(R.id.fileNameText)
                    extraValue = bundle.get("selectedName")
                    // Missing extras leave selectedName and expMod as empty strings rather than
                    // null.
                    selectedName = ""
                    if (extraValue != null) {
                        selectedName = extraValue.toString()
                    }
                    extraValue = bundle.get("mod")
                    expMod = ""
                    if (extraValue != null) {
                        expMod = extraValue.toString()
                    }
                    // Saved inputs carry the flag as the text true or false.
                    limited = if (bundle.getString("limited").equals("true", true))
                    {
                        true
                    } else {
                        false
                    }
                    // A missing limited extra reaches equals as null and compares unequal, so
                    // false is stored here.
                    SmartModModelHelper().setNewLimited(limited)

                    extraValue = bundle.get("filename")
                    // The restore path needs a filename extra and Entry1 to Entry5; a missing one
                    // throws NullPointerException at the !! operator.
                    savedFileName = extraValue!!.toString()

                    // The literal asterisk name leaves the name text blank. Any other name sets
                    // the name row height to 60 pixels, stores the name in the helper and shows it
                    // as Policy/Year followed by the name.
                    if (savedFileName.equals("******", true))
                    {
                        view.text = ""
                    }
                    else
                    {
                        linearView = findViewById(R.id.linearFileName)
                        parms = linearView.layoutParams as RelativeLayout.LayoutParams
                        parms.height = 60

                        linearView.layoutParams = parms

                        SmartModModelHelper().setNewFileName(savedFileName)
                        extraValue = "Policy/Year: $savedFileName"
                        view.text = extraValue.toString()
                    }
                    // These snapshots feed dataEnteredChanged; Entry6 is read for versionDisplay 1
                    // or above 29, and Entry7 to Entry9 only for 1.
                    passedInText1 = bundle.get("Entry1")!!.toString()
                    passedInText2 = bundle.get("Entry2")!!.toString()
                    passedInText3 = bundle.get("Entry3")!!.toString()
                    passedInText4 = bundle.get("Entry4")!!.toString()
                    passedInText5 = bundle.get("Entry5")!!.toString()
                    SmartModModelHelper().setSavedExpMod(expMod)
                    SmartModModelHelper().setNewLimited(limited)

                    if (versionDisplay == 1 || versionDisplay > 29)
                    {
                        passedInText6 = bundle.get("Entry6")!!.toString()
                    }
                    if (versionDisplay == 1)
                    {
                        passedInText7 = bundle.get("Entry7")!!.toString()
                        passedInText8 = bundle.get("Entry8")!!.toString()
                        passedInText9 = bundle.get("Entry9")!!.toString()
                    }

                    // Rows receive the same extras as the snapshots, which sets the baseline that
                    // dataEnteredChanged compares against.
                    rowAEdit.setText(bundle.get("Entry1")!!.toString())
                    rowBEdit.setText(bundle.get("Entry2")!!.toString())
                    rowCEdit.setText(bundle.get("Entry3")!!.toString())
                    rowDEdit.setText(bundle.get("Entry4")!!.toString())
                    rowEEdit.setText(bundle.get("Entry5")!!.toString())

                    if (versionDisplay == 1 || versionDisplay > 29)
                    {
                        rowFEdit.setText(bundle.get("Entry6")!!.toString())
                    }
                    if (versionDisplay == 1)
                    {
                        rowGEdit.setText(bundle.get("Entry7")!!.toString())
                        rowHEdit.setText(bundle.get("Entry8")!!.toString())
                        rowIEdit.setText(bundle.get("Entry9")!!.toString())
                    }
                }
                // no passed in data object
                else
                {
                    setLayout()
                    setToolbarsAndButtons()
                    loadFieldObjects()
                }
            }
            // flagged as a new entry
            else
            {
                setLayout()
                setToolbarsAndButtons()
                loadFieldObjects()
            }
        }
        else
        {
            setLayout()
            setToolbarsAndButtons()
            loadFieldObjects()
        }
    }

    private fun setLayout()
    {
        MainViewSetLayout().run(activity, viewPortraitFlag360dp, viewHeightIsLong)
    }

    private fun setToolbarsAndButtons()
    {
        // The toolbar becomes the action bar when present; home and up start disabled and are
        // enabled only when SmartModModelHelper reports imported inputs.
        toolbar = findViewById(R.id.toolbar_layout)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }
        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setLogo(R.drawable.ic_launcher)
            actionBar!!.setHomeButtonEnabled(false)
            actionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        
        imported = SmartModModelHelper().getIfImported()
        if (imported) {
            if (actionBar != null) {
                actionBar!!.setHomeButtonEnabled(true)
                actionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }

        findViewById<Button>(R.id.buttonCalculate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // No view has focus when Calculate is tapped before any row was touched.
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                // Starts the result activity only if CheckEntries accepts the rows.
                inputCheckEntry()
                newData = SmartModModelHelper().getNewDataFlag()
                // When the helper's new-data flag is false and any row differs from its loaded
                // value, the name row collapses to zero height and the file name is cleared in the
                // view and the helper, so the edited values no longer show under the old name.
                if (!newData) {
                    if (dataEnteredChanged()) {
                        val linearView = findViewById<View>(R.id.linearFileName)
                        val parms = linearView.layoutParams as RelativeLayout.LayoutParams
                        parms.height = 0
                        linearView.layoutParams = parms
                        val view = findViewById<TextView>(R.id.fileNameText)
                        view.text = ""
                        SmartModModelHelper().setNewFileName("")
                    }
                }
            }
        })
    }

    private fun loadFieldObjects() {
        if (versionDisplay < 60)
        {
            rowAEdit = findViewById(R.id.rowAEdit)
            rowBEdit = findViewById(R.id.rowBEdit)
            rowCEdit = findViewById(R.id.rowCEdit)
            rowDEdit = findViewById(R.id.rowDEdit)
            rowEEdit = findViewById(R.id.rowEEdit)

            if (versionDisplay == 1 || versionDisplay in 30..59)
            {
                rowFEdit = findViewById(R.id.rowFEdit)

                if (versionDisplay < 20) {
                    rowGEdit = findViewById(R.id.rowGEdit)
                    rowHEdit = findViewById(R.id.rowHEdit)
                    rowIEdit = findViewById(R.id.rowIEdit)
                }
            }
        }
    }

    private fun inputCheckEntry() {
        if (CheckEntries().checkEntries(versionDisplay, this)) {
            val intent = createIntent()
            startActivityForResult(intent, 0)
        }
    }

    /**
     * Builds the array from row text by version: 1 gives nine values from A to I, 20 to 29 gives
     * five, 30 to 59 gives six, and any other value, such as 10 or 60, gives an empty array. For
     * example, versionDisplay 45 with rows 100, 2, 3, 4, 5, 6 yields those six strings in row
     * order.
     */
    internal fun createInputArray(): Array<String> {
        val fieldArray: Array<String>

        return if (versionDisplay == 1) {
            fieldArray = Array(9) { "" }
            fieldArray[0] = rowAEdit.text.toString()
            fieldArray[1] = rowBEdit.text.toString()
            fieldArray[2] = rowCEdit.text.toString()
            fieldArray[3] = rowDEdit.text.toString()
            fieldArray[4] = rowEEdit.text.toString()
            fieldArray[5] = rowFEdit.text.toString()
            fieldArray[6] = rowGEdit.text.toString()
            fieldArray[7] = rowHEdit.text.toString()
            fieldArray[8] = rowIEdit.text.toString()
            fieldArray
        } else if (versionDisplay in 20..29) {
            fieldArray = Array(5) { "" }
            fieldArray[0] = rowAEdit.text.toString()
            fieldArray[1] = rowBEdit.text.toString()
            fieldArray[2] = rowCEdit.text.toString()
            fieldArray[3] = rowDEdit.text.toString()
            fieldArray[4] = rowEEdit.text.toString()
            fieldArray
        } else if (versionDisplay in 30..59) {
            fieldArray = Array(6) { "" }
            fieldArray[0] = rowAEdit.text.toString()
            fieldArray[1] = rowBEdit.text.toString()
            fieldArray[2] = rowCEdit.text.toString()
            fieldArray[3] = rowDEdit.text.toString()
            fieldArray[4] = rowEEdit.text.toString()
            fieldArray[5] = rowFEdit.text.toString()
            fieldArray
        }
        else
        {
            arrayOf<String>()
        }
    }

    /**
     * Passes the current array, the changed flag and versionDisplay to the inherited createIntent;
     * a null result throws at the !! operator.
     */
    private fun createIntent(): Intent {
        val fieldArray = createInputArray()
        val dataEntered = dataEnteredChanged()
        return createIntent(versionDisplay, this, fieldArray, dataEntered)!!
    }

    /**
     * Lists saved inputs from dir, then clears the import flag.
     */
    private fun selectAndDisplay()
    {
        MainViewSelectAndDisplay().run(dir, this, "portrait")
        backActionbarDisable()
    }

    private fun dataEnteredChanged(): Boolean {
        entered1 = rowAEdit.text.toString()
        entered2 = rowBEdit.text.toString()
        entered3 = rowCEdit.text.toString()
        entered4 = rowDEdit.text.toString()
        entered5 = rowEEdit.text.toString()
        if (versionDisplay == 1 || versionDisplay > 29)
        {
            entered6 = rowFEdit.text.toString()
        }

        if (versionDisplay == 1)
        {
            entered7 = rowGEdit.text.toString()
            entered8 = rowHEdit.text.toString()
            entered9 = rowIEdit.text.toString()
        }

        if (passedInText1 != entered1)
        {
            return true
        }
        if (passedInText2 != entered2)
        {
            return true
        }
        if (passedInText3 != entered3)
        {
            return true
        }
        if (passedInText4 != entered4)
        {
            return true
        }
        if (passedInText5 != entered5)
        {
            return true
        }
        if (versionDisplay == 1 || versionDisplay > 29)
        {
            if (passedInText6 != entered6)
            {
                return true
            }
        }
        if (versionDisplay == 1)
        {
            if (passedInText7 != entered7)
            {
                return true
            }
            if (passedInText8 != entered8)
            {
                return true
            }
            if (passedInText9 != entered9)
            {
                return true
            }
        }
        return false
    }

    private fun backActionbarDisable() {
        SmartModModelHelper().setIfImported(false)
    }

    /**
     * Requests started in this class use code 0, so only a result with code 1 and RESULT_OK opens
     * the agent dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            DialogsHelper().agentSelectDialog(this, "")
        }
    }

    /**
     * Does nothing when external storage is not mounted. A missing directory is created and, like
     * an empty one, brings up the preference dialog. Otherwise the first name returned by list is
     * read, and the first comma-separated value on its last line becomes the version value when it
     * is above zero.
     */
    private fun getPreferences(preferenceFilePath: File) {
        val state = Environment.getExternalStorageState()
        val extDir = Environment.getExternalStorageDirectory()
        val prefDir = extDir.absolutePath + "/Android/data/emc.modassist/files/preferences"

        try {
            if (Environment.MEDIA_MOUNTED == state) {   //we can read the External Storage...
                if (preferenceFilePath.exists()) {
                    // File.list gives no guaranteed order, so when several files are present the
                    // one read is not fixed.
                    val files = preferenceFilePath.list()
                    if (files == null || files.isEmpty()) {
                        DialogsHelper().preferenceDialog(this, "Please set default preferences to continue.", "Alert")
                    } else {
                        val infile = files[0]
                        val fileToParse = File(preferenceFilePath, infile)
                        val stream = FileInputStream(fileToParse)
                        val reader = BufferedReader(InputStreamReader(stream))
                        lateinit var reportingMobilePreference: Array<String>
                        // the last line of the file holds the preference values
                        reader.lineSequence().forEach {
                            // Each line replaces the array, so only the last line survives, and
                            // trailing empty fields are dropped. For example, a last line of
                            // 30,abc, gives 30 and abc, and 30 becomes versionDisplay.
                            reportingMobilePreference = it.split(",".toRegex()).dropLastWhile { eachWord -> eachWord.isEmpty() }.toTypedArray()
                        }
                        val mobilePreferenceValue = reportingMobilePreference[0]

                        // A value of zero or below leaves versionDisplay and the flag untouched.
                        if (mobilePreferenceValue.toInt() > 0) {
                            versionDisplay = mobilePreferenceValue.toInt()
                            SmartModModelHelper().setNewVersionDisplay(versionDisplay)
                            SmartModModelHelper().setPreferencesFlag(true)
                        }
                        reader.close()
                    }
                } else {
                    File(prefDir).mkdirs()
                    DialogsHelper().preferenceDialog(this, "Please set default preferences to continue.", "Alert")
                }
            }
        }
        // A file that cannot be read, is empty or starts with no number asks for the defaults, as a
        // missing file does.
        catch (e: Exception) {
            println("ReadError $e")
            DialogsHelper().preferenceDialog(this, "Please set default preferences to continue.", "Alert")
        }
    }
}
