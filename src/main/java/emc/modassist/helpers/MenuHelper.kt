/*
 * Serves as the base activity for the calculator screens. It locks them to portrait, reads the
 * field values and the two modifier strings from the launching intent, and handles the shared
 * options menu. onCreate fills fieldValueArray and mods, and the menu items then save, delete or
 * start inputs, show pages, or build an email from those values. The Email path reads TextViews
 * from, and passes on, the activity given to takeInContext, so that call must come first. When
 * storage permission is missing, onRequestPermissionsResult repeats the same email call after the
 * user answers.
 */
package emc.modassist.helpers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import emc.modassist.R
import emc.modassist.model.AppVars
import emc.modassist.ui.MainView
import emc.modassist.ui.ModHelp
import java.text.DecimalFormat

/**
 * The from argument is used only when it is forwarded to newInputsDialog by the New item.
 */
open class MenuHelper internal constructor(private val from: String) : AppCompatActivity() {
    private var actionBar: ActionBar? = null
    lateinit var a: View
    var viewHeightIsLong: Boolean = false
    /**
     * Starts at 1 from init, is replaced in onCreate by SmartModModelHelper's value, and is read
     * again each time Email is chosen; the value 41 switches off saving and new entries.
     */
    var versionDisplay: Int
    var viewPortraitFlag360dp: Boolean
    /**
     * This is lateinit, so choosing Email or getting the permission result before takeInContext
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var takeInActivity: Activity
    private var controllableModValue = ""
    private var passedExperienceMod = ""
    private var fieldValueArray: Array<String>? = null
    /**
     * Holds the experience modifier first, then the controllable one; an empty array tells Email
     * to read both from the calculator view.
     */
    private var mods: Array<String>? = null

    init {
        versionDisplay = 1
        viewPortraitFlag360dp = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        val smartModModelHelper = SmartModModelHelper()
        versionDisplay = smartModModelHelper.getNewVersionDisplay()
        val extras = intent.extras
        // Bundle.getStringArray returns null when the key is absent, and the menu handlers
        // dereference this array with !!.
        fieldValueArray = extras!!.getStringArray("fieldValueArray")
        try {
            // If either key is missing, !! throws, so the catch leaves mods empty and Email later
            // takes the modifiers from the view.
            controllableModValue = extras["controllableMod"]!!.toString()
            passedExperienceMod = extras["experienceMod"]!!.toString()
            mods = arrayOf(passedExperienceMod, controllableModValue)
        } catch (e: Exception) {
            mods = arrayOf()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.calc_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Help -> {
                val startHelpPage = Intent(this, ModHelp::class.java)
                startActivityForResult(startHelpPage, 0)
            }

            // The save path rebuilds an empty field array from MainView before writing. It returns
            // true, so unlike the other items it skips the superclass handler.
            R.id.SaveInputs -> if (versionDisplay != 41) {
                SmartModModelHelper().setRunSave(false)
                if (fieldValueArray!!.isEmpty())
                    fieldValueArray = MainView().createInputArray()
                SmartModModelHelper().setSaveType("saveCalc")

                Utilities().writeToSDCard(this, this, fieldValueArray)
                return true
            } else {
                ChoiceFunction().passedFunction(99, this)
                val dialog = DialogsHelper()
                dialog.genericDialog(
                    this, "Saving Inputs for California is currently disabled until new state calculations and requirements are completed.", "Saved Inputs Disabled",
                    Unit
                )
            }

            R.id.DeleteInputs -> {
                // Deletion runs only when checkExternalMedia reports usable storage; otherwise a
                // dialog reports it unavailable.
                if (Utilities().checkExternalMedia()) {
                    SelectAndDelete().run(this)
                } else {
                    ChoiceFunction().passedFunction(99, this)
                    val dialog = DialogsHelper()
                    dialog.genericDialog(this, "External Storage Unavailable", "External Storage Status", Unit)
                }
            }

            // Any versionDisplay other than 41 opens the new-inputs dialog with the current fields
            // and the from tag.
            R.id.New -> if (versionDisplay != 41) {
                val dialogHelper = DialogsHelper()
                dialogHelper.newInputsDialog(this, versionDisplay, this, fieldValueArray, from)
            } else {
                ChoiceFunction().passedFunction(99, this)
                val dialog = DialogsHelper()
                dialog.genericDialog(
                    this, "A new entry for California is unavailable.", "New Entry Unavailable",
                    Unit
                )
            }

            R.id.About_emc -> {
                Utilities().showWebView(
                    this,
                    AppVars.LINKS_URL, "portrait"
                )
            }

            R.id.Disclaimer -> {
                Utilities().showWebView(
                    this,
                    "file:///android_asset/more_info/Disclaimer.html", "portrait"
                )
            }

            // Email is handled only on Android M (API 23) and later, where storage permission is
            // granted at runtime; on older versions this item does nothing here.
            R.id.Email -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A shown modifier as a fraction: "12.5%" becomes "0.125". The text is parsed as it
                // was formatted, so a shown "∞" gives Infinity.
                val fraction = { text: String -> (DecimalFormat("#0.00").parse(text.trim().replace("%", ""))!!.toDouble() / 100).toString() }
                if (fieldValueArray!!.isEmpty())
                    fieldValueArray = MainView().createInputArray()
                if (mods!!.isEmpty()) {
                    // Read the modifiers shown in the calculator view and convert percentages to fractions
                    controllableModValue =
                        takeInActivity.findViewById<TextView>(R.id.nineTwo).text.toString()
                    passedExperienceMod =
                        takeInActivity.findViewById<TextView>(R.id.sevenTwo).text.toString()
                    // The order is experience first, then controllable, matching onCreate.
                    mods = arrayOf<String>(fraction(passedExperienceMod), fraction(controllableModValue))

                } else {
                    // Modifiers passed in through extras are scaled only when the refreshed
                    // versionDisplay is 41. For example, "85" becomes "0.85". They are scaled from
                    // the values read in, so choosing Email again does not divide them again.
                    versionDisplay = SmartModModelHelper().getNewVersionDisplay()
                    if (versionDisplay == 41)
                        mods = arrayOf<String>(fraction(passedExperienceMod), fraction(controllableModValue))
                }
                // The email is built only with write access to external storage; without it,
                // permission is requested and the same dialog is opened from
                // onRequestPermissionsResult.
                val permission = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    val emailHelper = DialogsHelper()
                    emailHelper.emailDialog(this, takeInActivity, fieldValueArray!!, mods!!)
                } else {
                    // The answer arrives in onRequestPermissionsResult under
                    // REQUEST_WRITE_STORAGE, using the fieldValueArray and mods prepared above.
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        AppVars.REQUEST_WRITE_STORAGE
                    )
                }
            }

            R.id.modassist_compat_menu_overflow -> {
                run {
                    openOptionsMenu()
                }
            }

            // The Up arrow turns off the home buttons and finishes this activity, returning to
            // whatever launched it.
            android.R.id.home -> {
                supportActionBar!!.setHomeButtonEnabled(false)
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                finish()
            }
        }
        // Every item except a successful save ends here, so the superclass still sees the
        // selection.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Uses R.id.toolbar_layout as the action bar only when the current layout contains it. It then
     * adds the logo and the Up arrow that android.R.id.home handles. findViewById returns null
     * before a content view is set, so this is useful only afterwards.
     */
    fun setClassProperties() {
        SmartModModelHelper().setRunSave(false)
        val toolbar: Toolbar? = findViewById(R.id.toolbar_layout)
        if (toolbar != null)
            setSupportActionBar(toolbar)
        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setLogo(R.drawable.ic_launcher)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setHomeButtonEnabled(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // grantResults is empty when the request was interrupted, so that case shows the same
            // refusal toast as a denial.
            AppVars.REQUEST_WRITE_STORAGE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val emailHelper = DialogsHelper()
                emailHelper.emailDialog(this, takeInActivity, fieldValueArray!!, mods!!)
            } else
                Toast.makeText(
                    this,
                    "This application is not allowed to write to external storage. Please add permissions and retry.",
                    Toast.LENGTH_LONG
                )
                    .show()
        }
    }

    /**
     * Stores the activity whose modifier TextViews Email reads and which is passed to emailDialog.
     */
    fun takeInContext(activity: Activity) {
        takeInActivity = activity
    }
}
