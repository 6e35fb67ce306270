/*
 * Drives a landscape data-entry screen whose layout, row count and calculation all depend on the
 * inherited versionDisplay code, which comes from a preference file, from the helper's stored
 * value, or indirectly from the extras that fill the rows. On creation the preference file may set
 * that code. Then checkForIntent builds the layout, wires the toolbar and buttons, binds the edit
 * rows and, when saved entries arrive in the intent, fills them and calculates at once.
 * Calculation goes through inputCheckEntry, which validates the rows, builds fieldValueArray and
 * mods, hands them to the per-version populate helpers and fills the eleven-row estimate columns.
 * Menu actions reuse that state: saving reads the rows again, email needs the last fieldValueArray
 * and mods, and the state items start another screen through CallActivities, most of them closing
 * this one.
 */
package emc.modassist.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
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
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import emc.modassist.R
import emc.modassist.helpers.CalculateHelper
import emc.modassist.helpers.CalculateViewLandHelper
import emc.modassist.helpers.CallActivities
import emc.modassist.helpers.CheckEntries
import emc.modassist.helpers.ChoiceFunction
import emc.modassist.helpers.DialogsHelper
import emc.modassist.helpers.EstimateColumnValues
import emc.modassist.helpers.MainViewHelper
import emc.modassist.helpers.MainViewSelectAndDisplay
import emc.modassist.helpers.ModSetPreferences
import emc.modassist.helpers.SelectAndDelete
import emc.modassist.helpers.SmartModModelHelper
import emc.modassist.helpers.Utilities
import emc.modassist.model.AppVars

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.NumberFormat

import kotlin.math.roundToInt

/**
 * Holds the entry rows as nullable EditText fields that several methods rebind with findViewById,
 * because which rows exist depends on the layout chosen for versionDisplay. text1–text9 keep the
 * values loaded from the intent and are the baseline for change detection, while entered1–entered9
 * hold the current row text for that comparison.
 */
@Suppress("unused", "UNUSED_VARIABLE", "VARIABLE_WITH_REDUNDANT_INITIALIZER")
class MainViewLand : MainViewHelper() {
    /**
     * Set from supportActionBar in setToolbarsAndButtons and null until then, or whenever there is
     * no action bar. Every use in this class is null-checked except backActionbarDisable, which
     * reads supportActionBar directly.
     */
    private var actionBar: ActionBar? = null
    lateinit var dept : String
    private var entered1 : String? = null
    private var entered2 : String? = null
    private var entered3 : String? = null
    private var entered4 : String? = null
    private var entered5 : String? = null
    private var entered6 : String? = null
    private var entered7 : String? = null
    private var entered8 : String? = null
    private var entered9 : String? = null
    private var entriesOK = false
    /**
     * The mod string from the intent's "mod" extra, or empty when that extra is absent. It is
     * passed to the version 1 and 30–39 calculations and compared with the displayed mod when that
     * view is tapped.
     */
    var expMod : String? = null
    /**
     * Last row values built by inputCheckEntry when the entries pass. It stays null until then,
     * and the email action reads it with !!.
     */
    private var fieldValueArray : Array<String>? = null
    /**
     * lateinit: assigned when the options menu is created and again on each Calculate click, just
     * before it hides the keyboard. Reading it before either of these throws.
     */
    private lateinit var imm : InputMethodManager
    private var imported = false
    private var instance : Bundle? = null
    private var keyboardUp = false
    /**
     * Whether the loaded mod is marked limited. It is taken from the intent's "limited" extra and
     * later reread from SmartModModelHelper when the mod view is tapped.
     */
    private var limited = false
    private var message : String? = null
    /**
     * Two strings handed to the email dialog. inputCheckEntry resets them to two empty strings on
     * each passing run and fills them only for codes 40–49, from elements 0 and 2 of createMod's
     * result.
     */
    private var mods : Array<String>? = null
    /**
     * Copy of the helper's new-data flag, read on each Calculate click. When it is false, a change
     * in the rows clears the stored file name.
     */
    private var newData = false
    private var rowAEdit : EditText? = null
    private var rowBEdit : EditText? = null
    private var rowCEdit : EditText? = null
    private var rowDEdit : EditText? = null
    private var rowEEdit : EditText? = null
    private var rowFEdit : EditText? = null
    private var rowGEdit : EditText? = null
    private var rowHEdit : EditText? = null
    private var rowIEdit : EditText? = null
    /**
     * Name from the intent's "filename" extra. It is read with !! whenever saved entries are
     * loaded, and it sets both the title and the stored file name.
     */
    private var savedFileName : String? = null
    private lateinit var selectedName : String
    /**
     * Baseline values: text1–text5 come from Entry1–Entry5, text6 only for version 1 or codes
     * above 30, and text7–text9 only for version 1. inputCheckEntry turns any that are still null
     * into empty strings, and dataEnteredChanged compares the rows against them.
     */
    private var text1 : String? = null
    private var text2 : String? = null
    private var text3 : String? = null
    private var text4 : String? = null
    private var text5 : String? = null
    private var text6 : String? = null
    private var text7 : String? = null
    private var text8 : String? = null
    private var text9 : String? = null
    var toolbar : Toolbar? = null
    /**
     * Screen flags copied in onCreate from getScreenSizes indices 2, 1, 3 and 4. Of these, only
     * viewIs7InchFlag600dp is read again, where it chooses between the two layout families in
     * setLayout.
     */
    var viewHeightIsLong = false
    private var viewIs10InchFlag800dp = false
    private var viewIs7InchFlag600dp = false
    var viewPortraitFlag360dp = false
    /**
     * External storage root, read once when the activity object is constructed. dir and
     * preferenceFilePath below are fixed paths under it; dir is the folder the open-saved-inputs
     * action lists.
     */
    private val root = Environment.getExternalStorageDirectory()
    private val dir = File(root.absolutePath + "/Android/data/emc.modassist/files/saved")
    private val preferenceFilePath = File(root.absolutePath +"/Android/data/emc.modassist/files/preferences")

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // Permits every thread operation, so the preference file read in getPreferences on the
        // main thread raises no StrictMode violation.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // Only indices 1 to 4 of the returned flags are read; index 0 is ignored.
        val screenSizes = SmartModModelHelper().getScreenSizes()
        viewHeightIsLong = screenSizes[2]
        viewPortraitFlag360dp = screenSizes[1]
        viewIs7InchFlag600dp = screenSizes[3]
        viewIs10InchFlag800dp = screenSizes[4]
        instance = savedInstanceState
        keyboardUp = false
        // Read before the preference check so the branch below can test it. The file is read on
        // first use, when the helper's preferences flag is false, and again whenever the stored
        // code is 1.
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()

        if (!SmartModModelHelper().getPreferencesFlag()) {
            getPreferences(preferenceFilePath)
            SmartModModelHelper().setPreferencesFlag(true)
        } else {
            when (versionDisplay) {
                1 -> {
                    getPreferences(preferenceFilePath)
                    SmartModModelHelper().setPreferencesFlag(true)
                }
            }
        }
        // Read again because getPreferences may have stored a new code through
        // setNewVersionDisplay. The reread keeps the field and the helper's value in step either
        // way.
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()
        // Must run after versionDisplay is settled, since the layout and the rows bound there
        // depend on it.
        checkForIntent()
        setCaveatParagraph(this)
    }

    // Action bar: home up and custom menus
    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu : Menu) : Boolean {
        with(menuInflater) {
            inflate(R.menu.entry_menu_land, menu)
        }
        // The keyboard manager is first fetched here. The lateinit field must not be read before
        // the menu is created or a Calculate click assigns it.
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        return super.onCreateOptionsMenu(menu)
    }

    @Suppress("SENSELESS_COMPARISON", "UNNECESSARY_ELVIS_OPERATOR")
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        // Most handled items fall through to the return false at the end. Only the save item
        // returns true, and the home and open-saved branches return early.
        when (item.itemId) {
            // Clears the imported flag and hides the up arrow before the default home handling
            // decides the result.
            android.R.id.home -> {
                SmartModModelHelper().setIfImported(false)
                if (actionBar != null) {
                    with(actionBar!!) {
                        setHomeButtonEnabled(false)
                        setDisplayHomeAsUpEnabled(false)
                    }
                }
                return super.onOptionsItemSelected(item)
            }
            R.id.DisclaimerLand ->
                Utilities().showWebView(this, "file:///android_asset/more_info/Disclaimer.Land.html", "landscape")
            R.id.About_emcLand ->
                Utilities().showWebView(this, AppVars.LINKS_URL, "landscape")
            R.id.ImportInputs ->
                Utilities().getImports(this)
            // Deleting needs external media. Without it, code 99 is passed to ChoiceFunction
            // before a generic status dialog is shown, the same pair this class uses before its
            // other alerts.
            R.id.DeleteInputsLand -> if (Utilities().checkExternalMedia()) {
                SelectAndDelete().run(this)
            } else {
                ChoiceFunction().passedFunction(99, this)
                DialogsHelper()
                    .genericDialog(this, "External Storage Unavailable", "External Storage Status", Unit)
            }
            // Email requires valid entries and a calculated mod. The permission check applies from
            // API 23, where without write permission the permission is requested with code 112 and
            // no dialog opens; below API 23 the permission is granted at install.
            R.id.EmailLand ->
                if (CheckEntries()
                        .checkEntries(versionDisplay, this)) {
                    // checkMod shows its own error dialog and stops here when no mod has been
                    // calculated.
                    if (checkMod()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                == PackageManager.PERMISSION_GRANTED
                            ) {
                                // The email dialog reads fieldValueArray and mods from the last
                                // passing inputCheckEntry run, not from the current row text.
                                DialogsHelper().emailDialog(this, this, fieldValueArray!!, mods!!)
                            } else {
                                ActivityCompat.requestPermissions(
                                    this,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    AppVars.REQUEST_WRITE_STORAGE
                                )
                            }
                        } else {
                            DialogsHelper().emailDialog(this, this, fieldValueArray!!, mods!!)
                        }
                    }
                }
            // Starts the preferences screen and finishes this one.
            R.id.SetPreferences -> {
                val intent = Intent(this, ModSetPreferences::class.java)
                startActivity(intent)
                finish()
            }
            // Each state item passes its own code to stateCall and then finishes this activity.
            // The branch with code 41 starts the call without finishing.
            R.id.NCCIStates -> {
                CallActivities().stateCall(1, this)
                finish()
            }
            R.id.Delaware -> {
                CallActivities().stateCall(22, this)
                finish()
            }
            R.id.Pennsylvania -> {
                CallActivities().stateCall(21, this)
                finish()
            }
            R.id.Minnesota -> {
                CallActivities().stateCall(31, this)
                finish()
            }
            R.id.Michigan -> {
                CallActivities().stateCall(32, this)
                finish()
            }
            R.id.Wisconsin -> {
                CallActivities().stateCall(33, this)
                finish()
            }
            R.id.New_York -> {
                CallActivities().stateCall(34, this)
                finish()
            }
            R.id.North_Carolina -> {
                CallActivities().stateCall(35, this)
                finish()
            }
            R.id.Indiana -> {
                CallActivities().stateCall(36, this)
                finish()
            }
            R.id.Massachusetts -> {
                CallActivities().stateCall(37, this)
                finish()
            }
            R.id.California -> {
                CallActivities().stateCall(41, this)
            }
            R.id.New_Jersey -> {
                CallActivities().stateCall(51, this)
                finish()
            }
            R.id.HelpLand -> {
                val i = Intent(this, ModHelp::class.java)
                // Started with request code 0, which onActivityResult does not act on.
                startActivityForResult(i, 0)
            }
            R.id.modassist_compat_menu_overflow -> openOptionsMenu()
            // fieldValueArray may still be null here when nothing has been calculated, and it is
            // passed as it is.
            R.id.NewLand -> DialogsHelper()
                .newInputsDialog(this, versionDisplay, this, fieldValueArray, "Main")
            R.id.openSavedInputsLand -> if (Utilities().checkExternalMedia()) {
                // Shows the saved inputs found in dir in landscape mode. The early return gives
                // the same false as the common return below.
                selectAndDisplay()
                return false
            } else {
                ChoiceFunction().passedFunction(99, this)
                DialogsHelper()
                    .genericDialog(this, "External Storage Unavailable", "External Storage Status", Unit)
            }
            // Saving validates the rows, sets the save type to "save" and writes a fresh array
            // read from the rows. The local array shadows the field of the same name, so the
            // stored calculation is left untouched.
            R.id.SaveInputsLand -> {
                if (CheckEntries().checkEntries(
                        versionDisplay,
                        this
                    )
                ) {
                    SmartModModelHelper().setSaveType("save")
                    val fieldValueArray = createEntryInputArray(versionDisplay)
                    Utilities().writeToSDCard(this, this, fieldValueArray)
                }
                entriesOK = true
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Reread on every resume, so the field follows the helper's stored code even after another
        // activity ran. The layout chosen in onCreate stays as it is.
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()
        val bundle = intent.extras
        bundle?.run {
            // The retry extra stays in the intent, so the agent dialog opens again on every resume
            // while the extra reads "true" in any letter case.
            if (getString("retry") != null) {
                val retry = getString("retry")
                if (retry!!.equals("true", ignoreCase = true)) {
                    DialogsHelper().agentSelectDialog(this@MainViewLand, "")
                }
            }
        }
    }

    // Reset the version display and finish when the back key is pressed
    override fun onKeyDown(keyCode : Int, event : KeyEvent) : Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK ->{
                // Storing code 1 makes the next onCreate read the preference file again, because
                // that file is reread whenever the stored code is 1.
                SmartModModelHelper().setNewVersionDisplay(1)
                finish()
            }
        }
        // The key event still goes to the default handling after finish is requested.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Clears the stored user id and cookie flag, then resets the imported flag and up arrow before
     * finishing.
     */
    override fun onBackPressed() {
        SmartModModelHelper().setNewUserId("")
        SmartModModelHelper().setNewCookieFlag(false)
        backActionbarDisable()
        finish()
    }


    // Fill the entry fields from the intent extras when saved entries were passed in; otherwise show the empty layout
    @Suppress("UNNECESSARY_SAFE_CALL", "UNNECESSARY_NOT_NULL_ASSERTION")
    private fun checkForIntent() {
        // extras is null when the starting intent carried none, and that leads to the empty
        // screen.
        val bundle = intent.extras
        if (bundle != null) {
            // Entries are loaded only when the isNew extra is not true and Entry1 is present. The
            // three other paths build the same empty screen.
            if (bundle["isNew"] != true) {
                if (bundle.getString("Entry1") != null) {
                    setLayout()
                    setToolbarsAndButtons()
                    loadFieldObjects()
                    rowAEdit = findViewById<EditText>(R.id.rowAEdit)
                    rowBEdit = findViewById<EditText>(R.id.rowBEdit)
                    rowCEdit = findViewById<EditText>(R.id.rowCEdit)
                    rowDEdit = findViewById<EditText>(R.id.rowDEdit)
                    rowEEdit = findViewById<EditText>(R.id.rowEEdit)
                    if (versionDisplay == 1 || versionDisplay > 30) {
                        rowFEdit = findViewById<EditText>(R.id.rowFEdit)
                    }
                    if (versionDisplay == 1) {
                        rowGEdit = findViewById<EditText>(R.id.rowGEdit)
                        rowHEdit = findViewById<EditText>(R.id.rowHEdit)
                        rowIEdit = findViewById<EditText>(R.id.rowIEdit)
                    }
                    // filename is required whenever Entry1 is present, and a missing extra throws.
                    savedFileName = bundle["filename"]!!.toString()
                    selectedName = ""
                    // selectedName is lateinit and assigned only on this path, so reading it
                    // before entries load would throw.
                    selectedName = if (bundle["selectedName"] != null) bundle["selectedName"]!!.toString()
                    else ""
                    expMod = ""
                    expMod = if (bundle["mod"] != null) bundle["mod"]!!.toString()
                    else ""
                    // getBoolean gives false for a missing limited extra, so every load resets the
                    // stored limited flag.
                    if (bundle.getBoolean("limited")) {
                        limited = true
                        SmartModModelHelper().setNewLimited(limited)
                    }
                    else {
                        limited = false
                        SmartModModelHelper().setNewLimited(limited)
                    }
                    // A file name of six asterisks means there is no saved name: the title stays
                    // plain and the stored name is cleared. Any other name is stored and shown
                    // after "Policy_Year:" in the title.
                    if (savedFileName!!.equals("******",ignoreCase = true)) {
                        with(actionBar) {
                            this?.title = "SmartMod"
                        }
                        SmartModModelHelper().setNewFileName("")
                    }
                    else {
                        SmartModModelHelper().setNewFileName(savedFileName!!)
                        with(actionBar) {
                            this?.title = "SmartMod- Policy_Year: ${savedFileName!!}"
                        }
                    }
                    // Entry1–Entry5 are required. Entry6 is read only for version 1 or codes above
                    // 30, and Entry7–Entry9 only for version 1; unread rows keep the empty strings
                    // set here.
                    text1 = bundle["Entry1"]!!.toString()
                    text2 = bundle["Entry2"]!!.toString()
                    text3 = bundle["Entry3"]!!.toString()
                    text4 = bundle["Entry4"]!!.toString()
                    text5 = bundle["Entry5"]!!.toString()
                    text6 = ""
                    text7 = ""
                    text8 = ""
                    text9 = ""
                    // Global mod and limited values are cleared before the saved mod is set. A
                    // limited load stores expMod, and any other load stores an empty string.
                    Utilities().setGlobalModAndLimitedValues("", false)
                    SmartModModelHelper().setSavedExpMod("")
                    if (limited) {
                        SmartModModelHelper().setSavedExpMod(expMod!!)
                    } else if (!limited) {
                        SmartModModelHelper().setSavedExpMod("")
                    }
                    if (versionDisplay == 1 || versionDisplay > 30) {
                        text6 = bundle["Entry6"]!!.toString()
                    }
                    if (versionDisplay == 1) {
                        text7 = bundle["Entry7"]!!.toString()
                        text8 = bundle["Entry8"]!!.toString()
                        text9 = bundle["Entry9"]!!.toString()
                    }
                    // The rows must be filled before inputCheckEntry, which validates and
                    // calculates from the row text.
                    rowAEdit!!.setText(text1)
                    rowBEdit!!.setText(text2)
                    rowCEdit!!.setText(text3)
                    rowDEdit!!.setText(text4)
                    rowEEdit!!.setText(text5)
                    if (versionDisplay == 1 || versionDisplay > 30) {
                        rowFEdit!!.setText(text6)
                    }
                    if (versionDisplay == 1) {
                        rowGEdit!!.setText(text7)
                        rowHEdit!!.setText(text8)
                        rowIEdit!!.setText(text9)
                    }
                    inputCheckEntry()
                } else {
                    setLayout()
                    setToolbarsAndButtons()
                    loadFieldObjects()
                }
            } else {
                setLayout()
                setToolbarsAndButtons()
                loadFieldObjects()
            }
        } else {
            setLayout()
            setToolbarsAndButtons()
            loadFieldObjects()
        }
    }

    /**
     * Chooses the layout from viewIs7InchFlag600dp and versionDisplay. The base landscape layout
     * is set first and replaced when the code falls in 20–29 or 30–39 or equals 41 or 51, so
     * version 1 and any other code keep the base layout. Within a family only the listed codes get
     * titles, so 20 or 38 keeps the titles the layout file holds. For code 33 without the 600dp
     * flag, activity_main_xl_land is replaced by activity_main_xl_land_v3 and the _wi title
     * strings are set.
     */
    @Suppress("NAME_SHADOWING")
    private fun setLayout() {

        if (viewIs7InchFlag600dp) {
            setContentView(R.layout.activity_main_land)
            val versionDisplay = versionDisplay
            if (20 <= versionDisplay && 29 >= versionDisplay) {
                setContentView(R.layout.activity_main_land_v2)
                when (versionDisplay) {
                    21 -> {
                        findViewById<TextView>(R.id.titleV2).setText(R.string.modSheet_pa)
                        findViewById<TextView>(R.id.calcTitleV2).setText(R.string.modCal_pa)
                        findViewById<TextView>(R.id.v2Line4).setText(R.string.v2ln4PLand)
                        findViewById<TextView>(R.id.v2Line1).setText(R.string.v2ln1PLand)
                    }
                    in 22..29 -> {
                        findViewById<TextView>(R.id.titleV2).setText(R.string.modSheet_de)
                        findViewById<TextView>(R.id.calcTitleV2).setText(R.string.modCal_de)
                        findViewById<TextView>(R.id.v2Line4).setText(R.string.v2ln4DLand)
                        findViewById<TextView>(R.id.v2Line1).setText(R.string.v2ln1DLand)
                    }
                }
            }
            else if (30 <= versionDisplay && 39 >= versionDisplay) {
                setContentView(R.layout.activity_main_land_v3)
                var titleV3 = findViewById<TextView>(R.id.titleV3)
                val calcTitleV3 = findViewById<TextView>(R.id.calcTitleV3)
                when (versionDisplay) {
                    31 -> {
                        titleV3.setText(R.string.modSheet_mn)
                        calcTitleV3.setText(R.string.modCal_mn)
                    }
                    32 -> {
                        titleV3.setText(R.string.modSheet_mi)
                        calcTitleV3.setText(R.string.modCal_mi)
                    }
                    33 -> {
                        titleV3.setText(R.string.modSheet_wi)
                        calcTitleV3.setText(R.string.modCal_wi)
                    }
                    34 -> {
                        titleV3.setText(R.string.modSheet_ny)
                        calcTitleV3.setText(R.string.modCal_ny)
                    }
                    35 -> {
                        titleV3.setText(R.string.modSheet_nc)
                        calcTitleV3.setText(R.string.modCal_nc)
                    }
                    36 -> {
                        titleV3.setText(R.string.modSheet_in)
                        calcTitleV3.setText(R.string.modCal_in)
                    }
                    37 -> {
                        titleV3.setText(R.string.modSheet_ma)
                        calcTitleV3.setText(R.string.modCal_ma)
                    }
                }
            }
            else if (versionDisplay == 41) {
                    setContentView(R.layout.activity_main_land_v4)
                    findViewById<TextView>(R.id.titleV4).setText(R.string.modSheet_ca)
                    findViewById<TextView>(R.id.calcTitleV4).setText(R.string.modCal_ca)

            } else if (versionDisplay == 51) {
                setContentView(R.layout.activity_main_land_v5)
                findViewById<TextView>(R.id.titleV5).setText(R.string.modSheet_nj)
                findViewById<TextView>(R.id.calcTitleV5).setText(R.string.modCal_nj)
                // Only the 600dp family sets this text for code 51; the other family keeps the
                // layout's own text.
                findViewById<TextView>(R.id.OneTwo).text = "Final Adjusted Losses"
            }
        } else {
            setContentView(R.layout.activity_main_xl_land)
            val versionDisplay = versionDisplay
            if (versionDisplay in 20..29) {
                setContentView(R.layout.activity_main_xl_land_v2)
                val titleV2 = findViewById<TextView>(R.id.titleV2)
                val calcTitleV2 = findViewById<TextView>(R.id.calcTitleV2)
                val v2Line4 = findViewById<TextView>(R.id.v2Line4)
                val v2Line1 = findViewById<TextView>(R.id.v2Line1)
                when (versionDisplay) {
                    21 -> {
                        titleV2.setText(R.string.modSheet_pa)
                        calcTitleV2.setText(R.string.modCal_pa)
                        v2Line4.setText(R.string.v2ln4PLand)
                        v2Line1.setText(R.string.v2ln1PLand)
                    }
                    in 22..29 -> {
                        titleV2.setText(R.string.modSheet_de)
                        calcTitleV2.setText(R.string.modCal_de)
                        v2Line4.setText(R.string.v2ln4DLand)
                        v2Line1.setText(R.string.v2ln1DLand)
                    }
                }
            }
            else if (versionDisplay in 30..39) {
                setContentView(R.layout.activity_main_xl_land_v3)
                var titleV3 = findViewById<TextView>(R.id.titleV3)
                val calcTitleV3 = findViewById<TextView>(R.id.calcTitleV3)
                when (versionDisplay) {
                    31 -> {
                        titleV3.setText(R.string.modSheet_mn)
                        calcTitleV3.setText(R.string.modCal_mn)
                    }
                    32 -> {
                        titleV3.setText(R.string.modSheet_mi)
                        calcTitleV3.setText(R.string.modCal_mi)
                    }
                    33 -> {
                        titleV3.setText(R.string.modSheet_wi)
                        calcTitleV3.setText(R.string.modCal_wi)
                    }
                    34 -> {
                        titleV3.setText(R.string.modSheet_ny)
                        calcTitleV3.setText(R.string.modCal_ny)
                    }
                    35 -> {
                        titleV3.setText(R.string.modSheet_nc)
                        calcTitleV3.setText(R.string.modCal_nc)
                    }
                    36 -> {
                        titleV3.setText(R.string.modSheet_in)
                        calcTitleV3.setText(R.string.modCal_in)
                    }
                    37 -> {
                        titleV3.setText(R.string.modSheet_ma)
                        calcTitleV3.setText(R.string.modCal_ma)
                    }
                }
            }
            else if (versionDisplay == 41) {
                setContentView(R.layout.activity_main_xl_land_v4)
                findViewById<TextView>(R.id.titleV4).setText(R.string.modSheet_ca)
                // The larger family uses the ids calcTitle_V4 and calcTitle_V5, where the 600dp
                // family uses calcTitleV4 and calcTitleV5.
                findViewById<TextView>(R.id.calcTitle_V4).setText(R.string.modCal_ca)

            } else if (versionDisplay == 51) {
                setContentView(R.layout.activity_main_xl_land_v5)
                findViewById<TextView>(R.id.titleV5).setText(R.string.modSheet_nj)
                findViewById<TextView>(R.id.calcTitle_V5).setText(R.string.modCal_nj)

            }

        }
        if (imported) {
            if (actionBar != null) {
                actionBar!!.setHomeButtonEnabled(true)
                actionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    /**
     * Installs the layout's toolbar as the action bar when present, then wires the Calculate, Tips
     * and current-mod views. It must run after setLayout, since every lookup targets the current
     * content view, and before any use of actionBar.
     */
    private fun setToolbarsAndButtons() {
        toolbar = findViewById<Toolbar>(R.id.toolbar_layout)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // In this branch supportActionBar has just been set from a non-null toolbar.
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setLogo(R.drawable.ic_launcher)
        }
        // The Calculate button hides the keyboard, recalculates, then decides whether the loaded
        // file name still applies.
        val calculate = findViewById<Button>(R.id.buttonCalculateL)
        calculate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                inputCheckEntry()
                 // When the helper's new-data flag is false and any row differs from its loaded
                 // value, or a loaded value is empty, the stored file name is cleared. For
                 // example, loaded text1 "50000" with row A changed to "52000" clears it.
                 newData = SmartModModelHelper().getNewDataFlag()
                if (!newData) {
                    val changed = dataEnteredChanged()
                    if (changed) SmartModModelHelper().setNewFileName("")
                }
            }
        })
        // Tips opens a bundled help page in landscape mode.
        val tips = findViewById<Button>(R.id.button_Tips)
        val currentModView = findViewById<TextView>(R.id.sevenTwo)
        with(tips) {
            setOnClickListener {
                Utilities().showWebView(
                    this@MainViewLand,
                    "file:///android_asset/more_info/tips.html",
                    "landscape"
                )

            }
        }
        with(currentModView) {
            setOnClickListener {
                try {
                    // A tap alerts only when the loaded mod is non-empty, the stored limited flag
                    // is set and both values agree to two decimals. With expMod "1.234" and a
                    // displayed "1.23", ##.00 gives "1.23" for each, so the alert shows. An empty
                    // or non-numeric display throws, and the empty catch drops the tap silently.
                    if (expMod != null) {
                        if (expMod?.length!! > 0) {
                            val df = DecimalFormat("##.00")
                            val modView = findViewById<TextView>(R.id.sevenTwo)
                            val currentModValue = modView.text.toString().toDouble()
                            val expModValue = expMod?.toDouble()
                            val currentMod = df.format(currentModValue)
                            val formattedExpMod = df.format(expModValue)
                            limited = SmartModModelHelper().getLimited()
                            if (limited && formattedExpMod.equals(currentMod, ignoreCase = true)) {
                                ChoiceFunction().passedFunction(99, this@MainViewLand)
                                DialogsHelper()
                                    .genericDialog(this@MainViewLand,
                                        "Experience Mod has been NCCI Limited",
                                        "Alert", Unit)

                            }
                        }
                    }
                }
                catch (e: Exception){
                }
            }
        }
    }

    private fun loadFieldObjects (){

        if (versionDisplay < 60) {
            rowAEdit = findViewById<EditText>(R.id.rowAEdit)
            rowBEdit = findViewById<EditText>(R.id.rowBEdit)
            rowCEdit = findViewById<EditText>(R.id.rowCEdit)
            rowDEdit = findViewById<EditText>(R.id.rowDEdit)
            rowEEdit = findViewById<EditText>(R.id.rowEEdit)
            if (versionDisplay == 1 || versionDisplay in 30..59) {
                rowFEdit = findViewById<EditText>(R.id.rowFEdit)
                if (versionDisplay < 20) {
                    rowGEdit = findViewById<EditText>(R.id.rowGEdit)
                    rowHEdit = findViewById<EditText>(R.id.rowHEdit)
                    rowIEdit = findViewById<EditText>(R.id.rowIEdit)
                }
            }
        }
    }
    /**
     * Keeps the loaded text1–text9 and gives any still unset an empty value. Results are written
     * only when CheckEntries passes.
     */
    private fun inputCheckEntry() {
        text1 = text1 ?: ""
        text2 = text2 ?: ""
        text3 = text3 ?: ""
        text4 = text4 ?: ""
        text5 = text5 ?: ""
        text6 = text6 ?: ""
        text7 = text7 ?: ""
        text8 = text8 ?: ""
        text9 = text9 ?: ""
        // CheckEntries validates the rows for the current code. When it fails nothing is built,
        // and fieldValueArray keeps its previous value.
        if (CheckEntries().checkEntries(versionDisplay, this)) {
            fieldValueArray = this.createEntryInputArray(versionDisplay)
            // mods is reset to two empty strings on each passing run, and only the 40–49 branch
            // replaces them.
            mods = arrayOf("", "")
            // expMod may be null when no intent supplied it; the calculators then get an empty
            // string.
            val passMod = if (expMod == null) "" else expMod!!
            // Codes outside these ranges build the array but calculate nothing. Codes 40–49 use
            // estimatePopulateV4, whose result mods are percentages, codes 20–29 fill no estimate
            // columns, and the rest use estimatePopulate.
            when (versionDisplay) {
                1 -> {
                    CalculateViewLandHelper().calcPopulateV1(fieldValueArray!!, this, passMod)
                    estimatePopulate(fieldValueArray!!)
                }
                in 20..29 -> CalculateViewLandHelper().calcPopulateV2(fieldValueArray!!, this)
                in 30..39 -> {
                    CalculateViewLandHelper().calcPopulateV3(fieldValueArray!!, this, this, passMod)
                    estimatePopulate(fieldValueArray!!)
                }

                in 40..49 -> {
                    CalculateViewLandHelper().calcPopulateV4(fieldValueArray!!, this)
                    estimatePopulateV4(fieldValueArray!!)
                    // createMod takes all six entries as numbers. Elements 0 and 2 of its result
                    // become the two mods for email.
                    val modValues = CalculateViewLandHelper()
                        .createMod(fieldValueArray!![0].toDouble(), fieldValueArray!![1].toDouble(),
                            fieldValueArray!![2].toDouble(), fieldValueArray!![3].toDouble(),
                            fieldValueArray!![4].toDouble(), fieldValueArray!![5].toDouble())
                    mods = arrayOf(modValues[0].toString(), modValues[2].toString())
                }
                in 50..60 -> {
                    CalculateViewLandHelper().calcPopulateV5(fieldValueArray!!, this)
                    estimatePopulate(fieldValueArray!!)
                }
            }
        }
    }
    private fun dataEnteredChanged(): Boolean {
        rowAEdit = findViewById<EditText>(R.id.rowAEdit)
        rowBEdit = findViewById<EditText>(R.id.rowBEdit)
        rowCEdit = findViewById<EditText>(R.id.rowCEdit)
        rowDEdit = findViewById<EditText>(R.id.rowDEdit)
        rowEEdit = findViewById<EditText>(R.id.rowEEdit)
        if (versionDisplay == 1 || versionDisplay > 30) {
            rowFEdit = findViewById<EditText>(R.id.rowFEdit)
        }
        if (versionDisplay == 1) {
            rowGEdit = findViewById<EditText>(R.id.rowGEdit)
            rowHEdit = findViewById<EditText>(R.id.rowHEdit)
            rowIEdit = findViewById<EditText>(R.id.rowIEdit)
        }
        entered1 = rowAEdit!!.text.toString()
        entered2 = rowBEdit!!.text.toString()
        entered3 = rowCEdit!!.text.toString()
        entered4 = rowDEdit!!.text.toString()
        entered5 = rowEEdit!!.text.toString()
        if (versionDisplay == 1 || versionDisplay > 30) entered6 = rowFEdit!!.text.toString()

        if (versionDisplay == 1) {

            entered7 = rowGEdit!!.text.toString()
            entered8 = rowHEdit!!.text.toString()
            entered9 = rowIEdit!!.text.toString()
        }
        // text1–text9 must already be non-null. The Calculate click guarantees this by running
        // inputCheckEntry first.
        if (text1!!.length == 0 || text1 != entered1) {
            return true
        }
        else if (text2!!.length == 0 || text2 != entered2) {
            return true
        }
        else if (text3!!.length == 0 || text3 != entered3) {
            return true
        }
        else if (text4!!.length == 0 || text4 != entered4) {
            return true
        }
        else if (text5!!.length == 0 || text5 != entered5) {
            return true
        } else if (versionDisplay == 1 || versionDisplay > 30) {
            if (text6!!.length == 0 || text6 != entered6) {
                return true
            }
            else if (versionDisplay == 1) {
                if (text7!!.length == 0 || text7 != entered7) {
                    return true
                } else if (text8!!.length == 0 || text8 != entered8) {
                    return true
                } else if (text9!!.length == 0 || text9 != entered9) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Email is allowed only after a calculation. The view sevenTwo must hold text for version 1 or
     * codes above 30, and v2Line3 for codes 20–29. A blank view shows an error dialog, takes focus
     * and gives false, and trimming with it <= ' ' treats spaces and control characters as blank.
     * Any other code passes without a check.
     */
    private fun checkMod(): Boolean {
        if (versionDisplay == 1 || versionDisplay > 30) {
            val modView = findViewById<TextView>(R.id.sevenTwo)
            if (modView.text.toString().trim{ it <= ' ' }.isEmpty()) {
                message = "Current Experience Mod has not been calculated. Please calculate experience mod."
                ChoiceFunction().passedFunction(99, this)
                DialogsHelper().errorDialog(this, message, Unit)
                modView.requestFocus()

                return false
            }
        }
        if (versionDisplay in 20..29) {
            val modView = findViewById<TextView>(R.id.v2Line3)
            if (modView.text.toString().trim{ it <= ' ' }.isEmpty()) {
                message = "Current Ind Mod has not been calculated. Please calculate experience mod."
                ChoiceFunction().passedFunction(99, this)
                DialogsHelper().errorDialog(this, message, Unit)
                modView.requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * Lists the saved inputs in dir in landscape mode, and MainViewSelectAndDisplay takes over
     * from there.
     */
    private fun selectAndDisplay() {
        MainViewSelectAndDisplay().run(dir, this, "landscape")
    }

    /**
     * Builds the row-value array for a code: nine strings for version 1, five for 20–29 and six
     * for 30–59, in row order A to I. Any other code gives an empty array. Each row is read with
     * !!, so the rows for the code must already be bound by checkForIntent or loadFieldObjects.
     */
    private fun createEntryInputArray(versionDisplay: Int): Array<String> {
        val fieldValueArray : Array<String>

        when (versionDisplay) {
            1 -> {
                fieldValueArray = arrayOf("", "", "", "", "", "", "", "", "")
                fieldValueArray[0] = rowAEdit!!.text.toString()
                fieldValueArray[1] = rowBEdit!!.text.toString()
                fieldValueArray[2] = rowCEdit!!.text.toString()
                fieldValueArray[3] = rowDEdit!!.text.toString()
                fieldValueArray[4] = rowEEdit!!.text.toString()
                fieldValueArray[5] = rowFEdit!!.text.toString()
                fieldValueArray[6] = rowGEdit!!.text.toString()
                fieldValueArray[7] = rowHEdit!!.text.toString()
                fieldValueArray[8] = rowIEdit!!.text.toString()
            }
            in 20..29 -> {
                fieldValueArray = arrayOf("", "", "", "", "")
                fieldValueArray[0] = rowAEdit!!.text.toString()
                fieldValueArray[1] = rowBEdit!!.text.toString()
                fieldValueArray[2] = rowCEdit!!.text.toString()
                fieldValueArray[3] = rowDEdit!!.text.toString()
                fieldValueArray[4] = rowEEdit!!.text.toString()
            }
            in 30..39 -> {
                fieldValueArray = arrayOf("", "", "", "", "", "")
                fieldValueArray[0] = rowAEdit!!.text.toString()
                fieldValueArray[1] = rowBEdit!!.text.toString()
                fieldValueArray[2] = rowCEdit!!.text.toString()
                fieldValueArray[3] = rowDEdit!!.text.toString()
                fieldValueArray[4] = rowEEdit!!.text.toString()
                fieldValueArray[5] = rowFEdit!!.text.toString()
            }
            in 40..49 -> {
                fieldValueArray = arrayOf("", "", "", "", "", "")
                fieldValueArray[0] = rowAEdit!!.text.toString()
                fieldValueArray[1] = rowBEdit!!.text.toString()
                fieldValueArray[2] = rowCEdit!!.text.toString()
                fieldValueArray[3] = rowDEdit!!.text.toString()
                fieldValueArray[4] = rowEEdit!!.text.toString()
                fieldValueArray[5] = rowFEdit!!.text.toString()
            }
            in 50..59 -> {
                fieldValueArray = arrayOf("", "", "", "", "", "")
                fieldValueArray[0] = rowAEdit!!.text.toString()
                fieldValueArray[1] = rowBEdit!!.text.toString()
                fieldValueArray[2] = rowCEdit!!.text.toString()
                fieldValueArray[3] = rowDEdit!!.text.toString()
                fieldValueArray[4] = rowEEdit!!.text.toString()
                fieldValueArray[5] = rowFEdit!!.text.toString()
            }
            else -> fieldValueArray = arrayOf()
        }
        return fieldValueArray
    }

    // *****************************************************************************
    //  estimatePopulate method - fills the prime and result mod estimate columns
    //    from the entered values and the calculated experience mod.
    // *****************************************************************************
    private fun estimatePopulate(fieldValueArray: Array<String>) {
        var w1b : Double? = null
        var w9b : Double? = null
        var w9e : Double? = null

        // primeFormat shows whole numbers for the prime column. resultModFormat gives three
        // decimals for codes 50 and above and two below, so 0.9567 shows as 0.957 or 0.96.
        val primeFormat = NumberFormat.getNumberInstance()
        val n2 = NumberFormat.getNumberInstance()
        var resultModFormat = DecimalFormat("#0.000")
        if (versionDisplay < 50) resultModFormat = DecimalFormat("#0.00")
        with(primeFormat) {
            maximumFractionDigits = 0
        }
        with(n2) {
            maximumFractionDigits = 3
        }

        // Version 1 reads its inputs from the calculated views. The prime base is twoTwo plus
        // twoFour with commas removed, and the two mod inputs come from nineTwo and sevenTwo,
        // which are parsed without removing commas.
        if (versionDisplay == 1) {
            val W1B = findViewById<TextView>(R.id.twoTwo).text.toString()
            val W1E = findViewById<TextView>(R.id.twoFour).text.toString()

            val W9B = findViewById<TextView>(R.id.nineTwo).text.toString()
            val W9E = findViewById<TextView>(R.id.sevenTwo).text.toString()
            val w1bd = W1B.replace(",".toRegex(), "").toDouble()
            val w1ed = W1E.replace(",".toRegex(), "").toDouble()
            w9b = W9B.toDouble()
            w9e = W9E.toDouble()
            w1b = w1bd + w1ed
        }
        // Codes 30–39 take the prime base as el + (plb − el) × entry 4. With plb 100000, el 40000
        // and 0.25 that is 40000 + 60000 × 0.25 = 55000.
        if (versionDisplay in 30..39) {

            val plb = fieldValueArray[0].toDouble()
            val el = fieldValueArray[1].toDouble()
            val w1e = el + (plb - el) * fieldValueArray[4].toDouble()
            w9b = findViewById<TextView>(R.id.nineTwo).text.toString().toDouble()
            w9e = findViewById<TextView>(R.id.sevenTwo).text.toString().toDouble()
            w1b = w1e
        }
        // Codes above 50 compute from the entries through CalculateV5. w9e is the experience mod
        // and w9b its excess over the minimum mod. w1b is (plb + el) × mod rounded to a whole
        // number, since ×100/100.0 cancels, so 100000, 40000 and 0.95 give 133000.
        if (versionDisplay > 50) {
            val plb = fieldValueArray[0].toDouble()
            val el = fieldValueArray[1].toDouble()
            val plLessEl = fieldValueArray[2].toDouble()
            val ac = fieldValueArray[3].toDouble()
            val weightAc = fieldValueArray[4].toDouble()
            val expLimiter = fieldValueArray[5].toDouble()
            val experienceMod = CalculateHelper().CalculateV5()
                .determineExperienceModV5(plb, el, plLessEl, ac, weightAc, expLimiter)
            w9e = experienceMod
            val minimumMod = CalculateHelper().CalculateV5()
                .determineMinimumMod(plb, el, weightAc, expLimiter)
            w9b = experienceMod - minimumMod
            w1b = ((plb + el) * experienceMod * 100 / 100.0).roundToInt().toDouble()
        }

        // Prime plus excess estimates
        val primeEstimates = EstimateColumnValues().determinePrimePlusExcess(w1b!!)
        // The eleven results fill the rows from +100 down to −100 in index order.
        findViewById<TextView>(R.id.plus100Prime).text = primeFormat.format(primeEstimates[0])
        findViewById<TextView>(R.id.plus75Prime).text = primeFormat.format(primeEstimates[1])
        findViewById<TextView>(R.id.plus50Prime).text = primeFormat.format(primeEstimates[2])
        findViewById<TextView>(R.id.plus25Prime).text = primeFormat.format(primeEstimates[3])
        findViewById<TextView>(R.id.plus10Prime).text = primeFormat.format(primeEstimates[4])
        findViewById<TextView>(R.id.noChangePrime).text = primeFormat.format(primeEstimates[5])
        findViewById<TextView>(R.id.minus10Prime).text = primeFormat.format(primeEstimates[6])
        findViewById<TextView>(R.id.minus25Prime).text = primeFormat.format(primeEstimates[7])
        findViewById<TextView>(R.id.minus50Prime).text = primeFormat.format(primeEstimates[8])
        findViewById<TextView>(R.id.minus75Prime).text = primeFormat.format(primeEstimates[9])
        findViewById<TextView>(R.id.minus100Prime).text = primeFormat.format(primeEstimates[10])

        primeFormat.maximumFractionDigits = 2
        // The result-mod column is built from w9b and w9e in the same index order and uses
        // resultModFormat rather than primeFormat.
        val resultModEstimates = EstimateColumnValues().determineControllableModPlusExpMod(w9b!!, w9e!!)
        findViewById<TextView>(R.id.plus100ResultMod).text = resultModFormat.format(resultModEstimates[0])
        findViewById<TextView>(R.id.plus75ResultMod).text = resultModFormat.format(resultModEstimates[1])
        findViewById<TextView>(R.id.plus50ResultMod).text = resultModFormat.format(resultModEstimates[2])
        findViewById<TextView>(R.id.plus25ResultMod).text = resultModFormat.format(resultModEstimates[3])
        findViewById<TextView>(R.id.plus10ResultMod).text = resultModFormat.format(resultModEstimates[4])
        findViewById<TextView>(R.id.noChangeResultMod).text = resultModFormat.format(resultModEstimates[5])
        findViewById<TextView>(R.id.minus10ResultMod).text = resultModFormat.format(resultModEstimates[6])
        findViewById<TextView>(R.id.minus25ResultMod).text = resultModFormat.format(resultModEstimates[7])
        findViewById<TextView>(R.id.minus50ResultMod).text = resultModFormat.format(resultModEstimates[8])
        findViewById<TextView>(R.id.minus75ResultMod).text = resultModFormat.format(resultModEstimates[9])
        findViewById<TextView>(R.id.minus100ResultMod).text = resultModFormat.format(resultModEstimates[10])
    }



    // *****************************************************************************
    //  estimatePopulateV4 method - computes the estimate columns from the entered
    //    values and populates the prime and result mod TextViews, the result mods
    //    shown as percentages.
    // *****************************************************************************
    private fun estimatePopulateV4(fieldValueArray: Array<String>) {
        val PLB = fieldValueArray[0].toDouble()
        val EL = fieldValueArray[1].toDouble()
        val PLLessEL = fieldValueArray[2].toDouble()
        val AC = fieldValueArray[3].toDouble()
        val weightAC = fieldValueArray[4].toDouble()
        val expLimiter = fieldValueArray[5].toDouble()
        val primeFormat = NumberFormat.getNumberInstance()

        // cerMod and calMod are the complements of the two weights, so weightAC 0.3 and expLimiter
        // 0.6 give 0.7 and 0.4.
        val cerMod = 1.0 - weightAC
        val calMod = 1.0 - expLimiter
        // Weighted total: EL and AC are weighted by weightAC and cerMod, the rest of PLB by
        // expLimiter and the rest of PLLessEL by calMod. totalExp divides this by PLLessEL, so
        // 88000 over 80000 gives 1.1.
        val alaOtherPLLessEL = EL * weightAC + AC * cerMod + (PLB - EL) * expLimiter + (PLLessEL - AC) *
                calMod

        val totalExp = (alaOtherPLLessEL / PLLessEL)

        val w1b = Regex(",").replace(fieldValueArray[0], "").toDouble()
        val w1e = Regex(",").replace(fieldValueArray[1], "").toDouble()
        // This repeats the totalExp terms with the EL and limited terms weighted by zero. In the
        // example it gives (1.1 − (48000 + 14000) / 80000) × 100 = 32.5, while w9e = 110.
        val w9b = (totalExp -
                (weightAC * 0.0 +
                        AC * cerMod +
                        0.0 * expLimiter +
                        (PLLessEL - AC) * calMod) /
                PLLessEL) * 100
        val w9e = totalExp * 100
        primeFormat.maximumFractionDigits = 0
        // The prime base mixes the first two entries by expLimiter, so 40000 + (100000 − 40000) ×
        // 0.5 = 70000.
        var results = EstimateColumnValues().determinePrimePlusExcess(w1e + (w1b - w1e) * expLimiter)
        findViewById<TextView>(R.id.plus100Prime).text = primeFormat.format(results[0])
        findViewById<TextView>(R.id.plus75Prime).text = primeFormat.format(results[1])
        findViewById<TextView>(R.id.plus50Prime).text = primeFormat.format(results[2])
        findViewById<TextView>(R.id.plus25Prime).text = primeFormat.format(results[3])
        findViewById<TextView>(R.id.plus10Prime).text = primeFormat.format(results[4])
        findViewById<TextView>(R.id.noChangePrime).text = primeFormat.format(results[5])
        findViewById<TextView>(R.id.minus10Prime).text = primeFormat.format(results[6])
        findViewById<TextView>(R.id.minus25Prime).text = primeFormat.format(results[7])
        findViewById<TextView>(R.id.minus50Prime).text = primeFormat.format(results[8])
        findViewById<TextView>(R.id.minus75Prime).text = primeFormat.format(results[9])
        findViewById<TextView>(R.id.minus100Prime).text = primeFormat.format(results[10])
        // Result mods are shown as whole percentages, so a result of 110.4 prints as 110%.
        val df0 = DecimalFormat("#0")
        primeFormat.maximumFractionDigits = 2
        primeFormat.minimumFractionDigits = 2
        results = EstimateColumnValues().determineControllableModPlusExpMod(w9b, w9e)
        findViewById<TextView>(R.id.plus100ResultMod).text = df0.format(results[0]) + "%"
        findViewById<TextView>(R.id.plus75ResultMod).text = df0.format(results[1]) + "%"
        findViewById<TextView>(R.id.plus50ResultMod).text = df0.format(results[2]) + "%"
        findViewById<TextView>(R.id.plus25ResultMod).text = df0.format(results[3]) + "%"
        findViewById<TextView>(R.id.plus10ResultMod).text = df0.format(results[4]) + "%"
        findViewById<TextView>(R.id.noChangeResultMod).text = df0.format(results[5]) + "%"
        findViewById<TextView>(R.id.minus10ResultMod).text = df0.format(results[6]) + "%"
        findViewById<TextView>(R.id.minus25ResultMod).text = df0.format(results[7]) + "%"
        findViewById<TextView>(R.id.minus50ResultMod).text = df0.format(results[8]) + "%"
        findViewById<TextView>(R.id.minus75ResultMod).text = df0.format(results[9]) + "%"
        findViewById<TextView>(R.id.minus100ResultMod).text = df0.format(results[10]) + "%"

    }
    /**
     * Needs an action bar: supportActionBar is read with !!, so this throws when there is neither
     * a toolbar nor a theme action bar.
     */
    private fun backActionbarDisable() {
        SmartModModelHelper().setIfImported(false)
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    }
    /**
     * Only request code 1 with RESULT_OK reopens the agent dialog. Help is started with code 0, so
     * its result is ignored here.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                DialogsHelper().agentSelectDialog(this@MainViewLand, "")
            }
        }
    }
    /**
     * Reads the first file listed in the preference folder and takes the first field of its last
     * line as the version code. A missing folder is created and, like an empty one, brings up the
     * preference dialog. When external storage is not mounted, nothing is read and no dialog
     * appears. The parameter and filePath name the same folder: the parameter is used for reading
     * and filePath only for mkdirs.
     */
    private fun getPreferences(preferenceFilePath: File) {
        val activity = this
        val state = Environment.getExternalStorageState()
        val externalDir = Environment.getExternalStorageDirectory()
        val filePath = externalDir.absolutePath + "/Android/data/emc.modassist/files/preferences"

        try {
            if (state == Environment.MEDIA_MOUNTED) {
                if (preferenceFilePath.exists()) {
                    val files = preferenceFilePath.list()
                    if (files == null || files.isEmpty()) {
                        DialogsHelper().preferenceDialog(activity,
                            "Please set default preferences to continue.", "Alert")

                    } else {
                        // File.list gives no guaranteed order, so when several files exist, which
                        // one is read is not fixed.
                        val fileName = files[0]
                        val f = File(preferenceFilePath, fileName)
                        val br = BufferedReader(InputStreamReader(FileInputStream(f)))
                        var inputLine : String?
                        // Only the last line of the preference file is kept
                        lateinit var fields : Array<String>
                        // Trailing empty fields are dropped, so "31,a,," splits into ["31", "a"].
                        // An empty file leaves fields unassigned, and reading it throws into
                        // the handler below.
                        while (br.readLine().also { inputLine = it } != null) {
                            fields =
                                inputLine!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                        }
                        val savedVersion = fields[0]
                        // Only a positive first field replaces versionDisplay. A non-numeric field
                        // throws NumberFormatException into the handler below.
                        if (savedVersion.toInt() > 0) {
                            versionDisplay = savedVersion.toInt()
                            // The code is stored in the helper and the preferences flag is set, so
                            // onCreate's reread of the stored code returns this value.
                            SmartModModelHelper().setNewVersionDisplay(versionDisplay)
                            SmartModModelHelper().setPreferencesFlag(true)
                        }
                        br.close()
                    }
                } else {
                    File(filePath).mkdirs()
                    DialogsHelper()
                        .preferenceDialog(activity, "Please set default preferences to continue.", "Alert")
                }
            }
        } catch (e: Exception) {
            // An unreadable or empty file, or one that starts with no number, asks for the
            // defaults, as a missing file does.
            println("ReadError $e")
            DialogsHelper()
                .preferenceDialog(activity, "Please set default preferences to continue.", "Alert")
        }
    }
}
