/*
 * Lets the user pick a default state for the app by tapping one of a set of buttons, then saves
 * that choice. Each state button passes an integer code to writePreferences, which hands the code
 * to SmartModModelHelper and writes it as text to a file under external storage; the handler then
 * shows a confirmation dialog. onCreate reads five screen-size flags before building the view, and
 * those fields then decide the orientation lock, the font sizes and button heights, which map page
 * opens, and which main screen the Up button returns to. Write-storage permission is requested
 * when the screen opens and again on each save, and onRequestPermissionsResult either records the
 * grant or closes the screen.
 */
package emc.modassist.helpers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.Button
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
import emc.modassist.ui.MainViewLand

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter

class ModSetPreferences : AppCompatActivity() {

    /**
     * The five screen flags are filled in onCreate from getScreenSizes in index order: 0
     * viewPortraitFlag, 1 viewPortraitFlag360dp, 2 viewHeightIsLong, 3 viewIs7InchFlag600dp, 4
     * viewIs10InchFlag800dp. Until then every flag except viewPortraitFlag is false.
     */
    private var viewIs7InchFlag600dp = false
    var viewPortraitFlag360dp = false
    var viewHeightIsLong = false
    private var viewPortraitFlag: Boolean = true
    private var viewIs10InchFlag800dp: Boolean = false

    /**
     * The storage root is captured once, when the activity is constructed, and preferencesDir is
     * derived from it at that time.
     */
    private var root = Environment.getExternalStorageDirectory()

    /**
     * writeToSDFile creates this directory when it is missing and keeps a single file named
     * "preferences" in it, so the full target is
     * root/Android/data/emc.modassist/files/preferences/preferences.
     */
    private var preferencesDir: File = File(
        root.absolutePath + "/Android/data/emc.modassist/" + "files/preferences"
    )

    /**
     * Shared by every button handler: each handler overwrites it and passes it to the dialog in
     * the same click, so no earlier value is ever read.
     */
    private var message = ""

    private var actionbar: ActionBar? = null
    private var toolbar: Toolbar? = null


    /**
     * Assigned as the first step of onCreate, before any listener exists, so every click handler
     * and dialog that uses it finds it initialised.
     */
    private lateinit var context: Activity
    val activity: Activity = this  //create a link to "activity"
    private var keyboardUp: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {

        context = this

        // Runs before super.onCreate because only the flags are needed at this point. The array
        // must hold at least five entries, or the index reads below throw.
        val screenSizeArray: Array<Boolean> = SmartModModelHelper().getScreenSizes()

        viewPortraitFlag = screenSizeArray[0]
        viewPortraitFlag360dp = screenSizeArray[1]
        viewHeightIsLong = screenSizeArray[2]
        viewIs7InchFlag600dp = screenSizeArray[3]
        viewIs10InchFlag800dp = screenSizeArray[4]

        super.onCreate(savedInstanceState)

        /** Lock in portrait on portrait layouts, otherwise in landscape. */
        requestedOrientation =
            if (viewPortraitFlag360dp || viewPortraitFlag)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        setContentView(R.layout.mod_setpreferences)
        // Must come after setContentView, because setFonts looks its views up by id in the layout
        // that has just been inflated.
        setFonts()

        keyboardUp = false

        /** --------------Set up Tool Bar--------------  */
        toolbar = findViewById<Toolbar>(R.id.toolbar_layout)
        // If the layout has no toolbar_layout view, the support action bar comes from the theme
        // instead, and it may be null.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }
        actionbar = supportActionBar
        /**Initialize previously instantiated ActionBar object.*/

        if (actionbar != null) supportActionBar!!.apply {
            /**Show home in action bar. */
            setDisplayShowHomeEnabled(true)
            // The action bar background is a fixed colour and does not depend on the theme.
            setBackgroundDrawable(
                ColorDrawable(Color.parseColor("#00467f")))
            /**Enable Home button. */
            setHomeButtonEnabled(true)
            /**Enable Up button. */
            setDisplayHomeAsUpEnabled(true)
            /**Icon. */
            setLogo(R.drawable.ic_launcher)
            /**Use icon instead of house icon. */
            setDisplayUseLogoEnabled(true)
        }


        /**
         * ---------------------------------------NCCI States----------------------------------------
         */
        val stateNCCI = findViewById<Button>(R.id.StateNCCI)
        // Every preference button follows the same three steps: write the code, set the message,
        // show the dialog. Here NCCI States stores code 1, while the bureau states use codes from
        // 21 to 51.
        stateNCCI.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(1)
                    message = "Default state preference is set as NCCI States"
                    // The dialog is shown without waiting for the write to finish, and write
                    // failures are not reported to it, so it appears even when the file was not
                    // saved.
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )
        // This second NCCI button only opens a map page and writes no preference. Either tablet
        // flag picks the landscape page, and any other screen gets the portrait page.
        val ncci = findViewById<Button>(R.id.StateNCCI2)
        ncci.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (viewIs7InchFlag600dp || viewIs10InchFlag800dp) {
                        Utilities().showWebView(
                            context,
                            "file:///android_asset/more_info/ncci_map_land.html",
                            "landscape"
                        )
                    } else {
                        Utilities().showWebView(
                            context,
                            "file:///android_asset/more_info/ncci_map.html",
                            "portrait"
                        )
                    }
                }
            }
        )

        /**
         * ---------------------------------------Bureau States--------------------------------------
         */
        val indPA = findViewById<Button>(R.id.IndPA)
        // Pennsylvania stores 21 and Delaware stores 22, the only pair of adjacent codes in the
        // 20s.
        indPA.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(21)
                    message = "Default state preference is set as Pennsylvania."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indDE = findViewById<Button>(R.id.IndDE)
        indDE.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(22)
                    message = "Default state preference is set as Delaware."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indCA = findViewById<Button>(R.id.IndCA)
        // California is wired to code 41, but the button is disabled right after, so this listener
        // cannot fire while that line stays.
        indCA.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(41)
                    message = "Default state preference is set as California."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )
        // A disabled button ignores taps, so code 41 is never written from this screen.
        indCA.isEnabled = false

        val indIN = findViewById<Button>(R.id.IndIN)
        indIN.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The codes are not ordered by button position. For example, Indiana is 36,
                    // Massachusetts 37, Michigan 32, Minnesota 31, New York 34, North Carolina 35
                    // and Wisconsin 33.
                    writePreferences(36)
                    message = "Default state preference is set as Indiana."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indMA = findViewById<Button>(R.id.IndMA)
        indMA.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(37)
                    message = "Default state preference is set as Massachusetts."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indMI = findViewById<Button>(R.id.IndMI)
        indMI.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(32)
                    message = "Default state preference is set as Michigan."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indMN = findViewById<Button>(R.id.IndMN)
        indMN.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(31)
                    message = "Default state preference is set as Minnesota."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indNJ = findViewById<Button>(R.id.IndNJ)
        indNJ.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // New Jersey uses 51, the highest code on this screen.
                    writePreferences(51)
                    message = "Default state preference is set as New Jersey."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indNY = findViewById<Button>(R.id.IndNY)
        indNY.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(34)
                    message = "Default state preference is set as New York."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indNC = findViewById<Button>(R.id.IndNC)
        indNC.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(35)
                    message = "Default state preference is set as North Carolina."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        val indWI = findViewById<Button>(R.id.IndWI)
        indWI.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    writePreferences(33)
                    message = "Default state preference is set as Wisconsin."
                    DialogsHelper().selectionMadeDialog(
                        message, context
                    )
                }
            }
        )

        /** ---------------------Check if permissions needed------------------------------<>--------    */
        checkPermissions()

    } //End onCreate

    /**
     * Handles only the Up/home item. For any other item it returns false without calling super, so
     * the item is left for other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return false
        }
        // The home and Up affordances are switched off before leaving, so a second tap during the
        // transition has no visible target.
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        // MainViewLand is chosen only when all three of viewPortraitFlag360dp, viewHeightIsLong
        // and viewPortraitFlag are false. For example, a screen reporting false, false, false goes
        // to MainViewLand, and one with any of them true goes to MainView. The tablet flags are
        // not consulted here.
        startActivity(
            if (!viewPortraitFlag360dp && !viewHeightIsLong && !viewPortraitFlag)
                Intent(baseContext, MainViewLand::class.java)
            else Intent(baseContext, MainView::class.java)
        )
        finish()
        // finish has already been called; the result of super is returned only to report the item
        // to the framework.
        return super.onOptionsItemSelected(item)
    }

    /**--------------------------------Write the Preference Flag the External Files Folder------<>---*/
    private fun writePreferences(versionPass: Int) {
        // Runtime permission checks exist only from API 23 (M). On older versions the permission
        // is granted at install, so this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // requestPermissions returns at once. The user's answer arrives later in
                // onRequestPermissionsResult under the REQUEST_WRITE_STORAGE code.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppVars.REQUEST_WRITE_STORAGE
                )
            }
        }
        // The model helper receives the same code that is written to the file, before the file is
        // written.
        SmartModModelHelper().setNewVersionDisplay(versionPass)
        checkExternalMedia()
        // The file is preferencesDir/preferences and holds the code as decimal text plus a line
        // break. For example, Pennsylvania writes "21".
        writeToSDFile(versionPass.toString(), "preferences", preferencesDir)

    }

    /** -------Check the External Media Card for Read/Write Access Before Trying to Write to It----<>--*/
    private fun checkExternalMedia(): Boolean {
        // Returns true only for MEDIA_MOUNTED. A read-only mount counts as available but not
        // writeable, and every other state, such as removed or unmounted, makes both values false.
        val state = Environment.getExternalStorageState()
        val mExternalStorageAvailable: Boolean
        val mExternalStorageWriteable: Boolean
        when (state) {
            Environment.MEDIA_MOUNTED -> {
                mExternalStorageAvailable = true
                mExternalStorageWriteable = true
            }
            Environment.MEDIA_MOUNTED_READ_ONLY -> {
                mExternalStorageAvailable = true
                mExternalStorageWriteable = false
            }
            else -> {
                mExternalStorageAvailable = false
                mExternalStorageWriteable = false
            }
        }
        return mExternalStorageAvailable && mExternalStorageWriteable
    }

    /** -----------------------------Write State to a External Text File------------------------<>---*/
    private fun writeToSDFile(mySettings: String, filename: String, dir: File) {
        // Make sure the directory exists.
        dir.mkdirs()
        // FileOutputStream opened without the append flag truncates any existing file, so only the
        // latest choice is kept.
        val file = File(dir, filename)
        try {
            val f = FileOutputStream(file)
            val pw = PrintWriter(f)
            // println adds the platform line separator after the code text, so readers of the file
            // must trim it before parsing the number.
            pw.println(mySettings)
            pw.flush()
            pw.close()
            f.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**----------------------------------Set Fonts for Larger Screens-------------------------<>------*/
    private fun setFonts() {
        // All views are looked up here, independently of onCreate. If a view id is missing from
        // the layout, findViewById returns null and the apply blocks below throw.
        val prefOneA = findViewById<TextView>(R.id.prefOneA)
        val prefTwoA = findViewById<TextView>(R.id.prefTwoA)
        val oneOne = findViewById<TextView>(R.id.oneOne)
        val indBureauStates = findViewById<TextView>(R.id.IndBureauStates)
        val stateNCCI = findViewById<Button>(R.id.StateNCCI)
        val indCA = findViewById<Button>(R.id.IndCA)
        val indDE = findViewById<Button>(R.id.IndDE)
        val indIN = findViewById<Button>(R.id.IndIN)
        val indMA = findViewById<Button>(R.id.IndMA)
        val indMI = findViewById<Button>(R.id.IndMI)
        val indMN = findViewById<Button>(R.id.IndMN)
        val indNJ = findViewById<Button>(R.id.IndNJ)
        val indNY = findViewById<Button>(R.id.IndNY)
        val indNC = findViewById<Button>(R.id.IndNC)
        val indPA = findViewById<Button>(R.id.IndPA)
        val indWI = findViewById<Button>(R.id.IndWI)
        val ncci = findViewById<Button>(R.id.StateNCCI2)
        val preferencesAlert = findViewById<TextView>(R.id.preferencesAlert)

        // The two size blocks are separate ifs, not an else chain. If both tablet flags are true,
        // the 10-inch block runs second and its sizes and heights win. If neither flag is true,
        // the layout's own sizes stay.
        if ((viewIs7InchFlag600dp)) {

            prefOneA.apply {
                // The text size comes from the pref_button_font dimension resource, so it can be
                // tuned per configuration without changing code.
                textSize = resources.getDimension(R.dimen.pref_button_font)
            }
            prefTwoA.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
            }
            oneOne.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
            }
            indBureauStates.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
            }
            stateNCCI.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                // The height property sets an exact height in pixels, so these buttons become 40
                // px tall regardless of screen density.
                height = 40
            }
            indCA.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indDE.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indIN.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indMA.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indMI.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indMN.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indNJ.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indNY.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indNC.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indPA.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            indWI.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            ncci.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font)
                height = 40
            }
            preferencesAlert.apply {
                // On 7-inch screens the alert text uses the portrait alert dimension, even though
                // the map for this size opens in landscape.
                textSize = resources.getDimension(R.dimen.pref_alert_portrait)
            }
        }//end if >= 7 inch

        if (viewIs10InchFlag800dp) {

                prefOneA.apply {
                    // The 10-inch block uses the _long font dimension for every text view and
                    // button.
                    textSize = resources.getDimension(R.dimen.pref_button_font_long)
                }
                prefTwoA.apply {
                    textSize = resources.getDimension(R.dimen.pref_button_font_long)
                }
                oneOne.apply {
                    textSize = resources.getDimension(R.dimen.pref_button_font_long)
                }
            indBureauStates.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
            }
            stateNCCI.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                // Buttons on 10-inch screens are fixed at 60 px, compared with 40 px on 7-inch
                // screens.
                height = 60
            }
            indCA.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indDE.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indIN.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indMA.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indMI.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indMN.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indNJ.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indNY.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indNC.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indPA.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            indWI.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            ncci.apply {
                textSize = resources.getDimension(R.dimen.pref_button_font_long)
                height = 60
            }
            preferencesAlert.apply {
                // The alert text here uses the landscape alert dimension, unlike the portrait one
                // chosen in the 7-inch block.
                textSize = resources.getDimension(R.dimen.pref_alert_landscape)
            }
        }//end if >= 10 inch

    }//End setFonts

    /** --------------------------Check permissions needed---------------------------------<>----   */
    private fun checkPermissions() {
        // This is the same check and request as in writePreferences, made when the screen opens,
        // so the prompt appears before the user taps a state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The answer comes back in onRequestPermissionsResult, which means a denial here
                // closes the screen before any choice is made.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppVars.REQUEST_WRITE_STORAGE
                )
            }
        }
    }

    /** ---------------------------Handle permissions request response------------------------<>------*/
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Calling super first lets the base activity forward the result to any fragments before
        // this screen handles its own code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only REQUEST_WRITE_STORAGE is handled; results for any other request code are ignored
        // here.
        when (requestCode) {
            AppVars.REQUEST_WRITE_STORAGE -> {
                // A cancelled request delivers empty results and counts as denied.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant is recorded through SmartModModelHelper rather than in this
                    // activity, so it persists beyond this screen.
                    SmartModModelHelper().setPreferencesFlag(true)
                } else {
                    // A denial from either request point, at start or after a tap, leads here.
                    Toast.makeText(
                        this,
                        "Default State preferences will not be saved " +
                                "unless write permissions are allowed. Please add permissions and retry.",
                        Toast.LENGTH_LONG
                    ).show()
                    // finish closes this screen after the toast, returning the user to the
                    // previous activity without the chosen state being confirmed by permission.
                    finish()
                }
            }
        }
    }  //End onRequestPermissionsResult


}  // End ModSetPreferences.class
