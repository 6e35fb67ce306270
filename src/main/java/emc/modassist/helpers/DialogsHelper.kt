/*
 * Builds and shows the app's modal dialogs: login, branch and agent selection, saving and deleting
 * files, composing email and plain messages. Each method inflates a layout into a themed Dialog or
 * uses an AlertDialog.Builder over the Activity it is passed. The login flow starts at
 * userSelectionDialog, which checks the network and records the user type. Depending on the stored
 * login status, it then routes to agentLoginDialog, networkLoginDialog, agentSelectDialog or
 * straight to RetrieveAccountInfo. State moves between dialogs through SmartModModelHelper: values
 * are set through one freshly created instance and read back through another. The save flow works
 * this way: newInputsDialog stores a save type, and fileNameEntryDialog, fileExistsDialog and
 * savedFileDialog read it back to decide what to reset.
 */
package emc.modassist.helpers

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import emc.modassist.BuildConfig
import emc.modassist.R
import emc.modassist.model.AppVars
import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand

import java.io.File
import java.io.IOException

/**
 * Extends AppCompatActivity, but every dialog method takes the Activity to draw on as a parameter,
 * and this class itself creates instances with DialogsHelper(). The fields below are per instance
 * and only carry values between calls on the same object.
 */
@Suppress("PrivatePropertyName")
class DialogsHelper : AppCompatActivity() {

    /**
     * Agent id for the current login attempt, taken from the model or from the user id field. It
     * is lateinit, so reading it before agentLoginDialog or agentSelectDialog assigns it throws.
     */
    private lateinit var agentUserId: String
    /**
     * Department for the current login attempt; the values "200" and "201" switch agentLoginDialog
     * to its dashed-id handling.
     */
    private lateinit var dept: String
    /**
     * Copy of the model's login status, taken once when userSelectionDialog builds its dialog and
     * then used by both radio handlers.
     */
    private var loginStatus: Boolean = false
    /**
     * Orientation flag read in newInputsDialog; true picks MainView, false keeps MainViewLand.
     */
    private var newViewPortraitFlag: Boolean = false

    /**
     * Chooses the email body builder in emailDialog; it is replaced from the model each time that
     * dialog opens, so the default of 1 only holds until then.
     */
    private var versionDisplay = 1

    /**
     * Network user id from the model; a non-empty value makes agentLoginDialog prefill its three
     * fields.
     */
    private lateinit var networkUserId: String
    /**
     * The stored password and department below are used only to prefill the agent login form.
     */
    private lateinit var agentPassword: String
    private lateinit var agentDept: String
    /**
     * Previously saved file name, offered as the starting text in fileNameEntryDialog when it is
     * not empty.
     */
    private lateinit var fileName: String
    /**
     * Model flag read at the start of both login dialogs; when it is true they skip their forms
     * and continue without asking for credentials.
     */
    private var newCookieFlag = false
    /**
     * Save type read back from the model after a save; its value decides which flags, names and
     * types get reset.
     */
    private lateinit var saveType: String

    /**
     * Branch names from the model, reloaded each time a branch list is shown, so the click index
     * always points into the same array the list displays.
     */
    private lateinit var branches: Array<CharSequence>

    /**
     * Lists fixed state names. Tapping one passes its position (0 for the first entry) and
     * "switch" to StateSelect, then finishes this object as an activity, not the Activity the
     * dialog is shown on. Exceptions thrown while building or showing the list are caught with no
     * further action.
     */
    fun stateSelectionDialog(context: Activity) {

            try {

            var alertMod: AlertDialog.Builder = AlertDialog.Builder(context)

            // The index passed to StateSelect follows this order, so inserting or reordering names
            // changes the index each state gets.
            val items = arrayOf("NCCIStates", "California-Disabled", "Delaware", "Indiana", "Massachusetts",
                    "Michigan", "Minnesota", "New Jersey", "New York",
                    "North Carolina", "Pennsylvania", "Wisconsin")

            alertMod.setTitle("Select State")
            alertMod.setCancelable(true)
            alertMod.setItems(items, { dialog, item ->

                StateSelect().run(item, context, "switch")

                this@DialogsHelper.finish()
            })

            // create() builds a dialog that is not kept; show() builds and shows its own, so only
            // that second dialog appears.
            alertMod.create()
                alertMod.show()

            }
            catch( e: Exception) {

        }
    }

    /**
     * Has two paths. When the model's cookie flag is set, the form is skipped and the stored
     * department decides between starting account retrieval and showing a department error.
     * Otherwise the login form is shown; its submit button validates the fields, adjusts the id
     * and department, checks the credentials and starts RetrieveAccountInfo on success.
     */
    fun agentLoginDialog(context: Activity) {
        Log.d("ZZZ", "In Agent dialog")

        var message: String = ""

        dept = SmartModModelHelper().getNewAgentDept()
        newCookieFlag = SmartModModelHelper().getNewCookieFlag()
        agentUserId = SmartModModelHelper().getNewAgentUserId()

        if (newCookieFlag) {
            if ((dept.equals("200", ignoreCase = true) || dept.equals("201", ignoreCase = true))) {
                // The stored id must have at least six characters. "A-1452" becomes "A1452" by
                // dropping the second character; a shorter id throws
                // StringIndexOutOfBoundsException.
                agentUserId = agentUserId.substring(0, 1) + agentUserId.substring(2, 6)

                RetrieveAccountInfo().run(context)
            } else {
                message = "Dept is incorrect. Please enter a valid department for your user id."
                // With a cookie but a department other than "200" or "201", the flow ends here
                // without showing the form.
                ChoiceFunction().passedFunction(0, context)
                genericDialog(context, message, "Dept  Error", Unit)
            }

        } else {
            val alertMod = Dialog(context, R.style.CustomDialogTheme)
            val layout = LayoutInflater.from(context).inflate(R.layout.agentlogindialog, null)
            alertMod.setContentView(layout)
            // Keeps the soft keyboard hidden when the form first gains focus; it opens only once a
            // field is tapped.
            alertMod.window!!.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            val userIdText = layout.findViewById<EditText>(R.id.UserId)
            val passWdText = layout.findViewById<EditText>(R.id.PassWd)
            val deptText = layout.findViewById<EditText>(R.id.Dept)
            val submitButton = layout.findViewById<Button>(R.id.submitButton)

            // Prefill values are read fresh from the model every time the form opens.
            networkUserId = SmartModModelHelper().getNewNetworkUserId()
            agentPassword = SmartModModelHelper().getNewAgentPassword()
            agentDept = SmartModModelHelper().getNewAgentDept()

            // The test is on the network user id, but the user id field receives agentUserId, the
            // model's agent id read at the top of the method.
            if (networkUserId.isNotEmpty()) {
                userIdText.setText(agentUserId)
                passWdText.setText(agentPassword)
                deptText.setText(agentDept)
            }

            submitButton.setOnClickListener({
                // trim with it <= ' ' strips spaces and every control character (code 32 or below)
                // from both ends, so "  A-1452\t" becomes "A-1452".
                agentUserId = userIdText.getText().toString().trim { it <= ' ' }
                val passWd = passWdText.getText().toString().trim { it <= ' ' }
                dept = deptText.getText().toString().trim { it <= ' ' }

                // All three fields must be non-empty after trimming; otherwise the else branch
                // reports the first blank one.
                if (!agentUserId.isEmpty() && !dept.isEmpty() && !passWd.isEmpty()) {

                    // Debug builds map test logins onto agent ids
                    if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true) && (agentUserId == "test-user-1" || agentUserId == "test-user-2") && dept == "1") {
                        if (agentUserId == "test-user-1")
                            agentUserId = "A-1452"
                        else
                            if (agentUserId == "test-user-2")
                                agentUserId = "A-1451"

                        dept = "200"
                    }

                    // Departments "200" and "201" require an id whose second character is a dash,
                    // such as "A-1452". Any other department goes straight to the credential check
                    // with the id as typed.
                    if ((dept.equals("200", ignoreCase = true) || dept.equals("201", ignoreCase = true))) {
                        var viewUserId: String = agentUserId
                        // drop(1).take(1) yields the second character as a string ("-" for
                        // "A-1452"), or an empty string for ids shorter than two characters, which
                        // then fails the dash test.
                        val justCheck: String = viewUserId.drop(1).take(1)

                        if (justCheck.equals("-", ignoreCase = true)) {
                            try {
                                // Reverses the mapping above: "A1452" with dept "200" goes back to
                                // "test-user-1" with dept "1", so the credential check receives
                                // the test login. Release builds send the id as typed; the
                                // credential check makes the agent code "A1452" from "A-1452".
                                if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
                                    agentUserId = viewUserId.substring(0, 1) + viewUserId.substring(2, 6)
                                    if (agentUserId == "A1452" && dept == "200") {
                                        agentUserId = "test-user-1"
                                        dept = "1"
                                    } else
                                        if (agentUserId == "A1451" && dept == "200") {
                                            agentUserId = "test-user-2"
                                            dept = "1"
                                        }
                                }
                                // On this path the form closes before the credential check runs,
                                // so a failed check does not bring the filled form back.
                                alertMod.dismiss()

                                if (CheckCredentials().checkAgentLoginCredentials("agent", agentUserId, passWd, dept, context)) {
                                    RetrieveAccountInfo().run(context)
                                }
                            } catch (e: Exception) { e.printStackTrace()
                            }
                        } else {
                            // An id without the dash is passed to JSON error handling with code
                            // 13, and the form stays open.
                            JSONErrorHandling().jsonError(13, context)
                        }
                    } else {

                        try {
                            // Here the form closes after the check in both outcomes, and only a
                            // successful check starts account retrieval.
                            if (CheckCredentials().checkAgentLoginCredentials("agent", agentUserId, passWd, dept, context)) {

                                alertMod.dismiss()

                                RetrieveAccountInfo().run(context)
                            } else {
                                alertMod.dismiss()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {

                    // Checks run in the order user id, department, password, so when several
                    // fields are blank only the first is reported and focused.
                    if (agentUserId.isEmpty()) {
                        message = "UserId cannot be blank."
                        userIdText.requestFocus()

                    } else if (dept.isEmpty()) {
                        message = "Department cannot be blank."
                        deptText.requestFocus()

                    } else if (passWd.isEmpty()) {
                        message = "Password cannot be blank."
                        passWdText.requestFocus()

                    }
                    ChoiceFunction().passedFunction(99, context)
                    errorDialog(context, message, Unit)

                }
            })

            alertMod.show()
        }
    }

    /**
     * Employee login. With the cookie flag set, it starts account retrieval at once. Otherwise it
     * shows the network login form; a successful credential check stores the user id and password
     * in the model and hands off to CallActivities().logonADFS.
     */
    private fun networkLoginDialog(context: Activity) {

        newCookieFlag = SmartModModelHelper().getNewCookieFlag()

        if (newCookieFlag) {

            RetrieveAccountInfo().run(context)

        } else {

            val alertMod = Dialog(context, R.style.CustomDialogTheme)
            val view = LayoutInflater.from(context).inflate(R.layout.emplogindialog, null)
            alertMod.setContentView(view)
            alertMod.window!!.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            val userIdText = view.findViewById<EditText>(R.id.networkUser_Id)
            val passWdText = view.findViewById<EditText>(R.id.networkPassWd)
            val displayButton = view.findViewById<CheckBox>(R.id.passwordDisplayBtn)
            // buttonView is compared with displayButton by identity, so only changes from this
            // checkbox alter the password field's input type.
            displayButton.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
//                    Show password
                    if (buttonView === displayButton) {
                        passWdText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                } else {
//                    Hide password
                    if (buttonView === displayButton) {
                        passWdText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                }
            }

            // The login status and stored cookie are reset as soon as the form is built, before
            // any submit, so opening the form clears them even if the user then leaves it.
            SmartModModelHelper().setNewLoginStatus(false)
            SmartModModelHelper().setNewStoreCookie("")

            val submitButton = view.findViewById<Button>(R.id.submitBtn)

            submitButton.setOnClickListener({
                val empUserId = userIdText.getText().toString()
                val empPwd = passWdText.getText().toString()
                // When the check fails, nothing is stored and the form stays open for another try.
                val checkCredentials = CheckCredentials().checkNetworkCredentials(context, empUserId, empPwd)

                if (checkCredentials) {

                        // The fixed mail domain is appended only when the id does not already
                        // contain it, so "user1" typed with or without the domain stores the same
                        // value.
                        if (empUserId.contains("@insurer.example")) {
                            SmartModModelHelper().setNewNetworkUserId(empUserId)
                        } else {
                            SmartModModelHelper().setNewNetworkUserId("$empUserId@insurer.example")                }

                    // The id and password are already in the model by the time logonADFS runs.
                    SmartModModelHelper().setNewNetworkPassword(empPwd)

                    CallActivities().logonADFS(context)

                    alertMod.dismiss()
                }
            })

            alertMod.show()
        }
    }

    /**
     * Asks for a branch and an agent number, joins them into an agent code stored in the model,
     * then starts account retrieval. The code is cleared first, so leaving without submitting
     * leaves an empty code in the model.
     */
    fun agentSelectDialog(context: Activity, userId: String?) {

        branches = SmartModModelHelper().getBranches()

        SmartModModelHelper().setNewAgentCode("")

        val alertMod = Dialog(context, R.style.CustomDialogTheme)
        val layout = LayoutInflater.from(context).inflate(R.layout.agentcode, null)
        alertMod.setContentView(layout)

        val submitButton = layout.findViewById<Button>(R.id.submitBtn2)
        val branchText = layout.findViewById<EditText>(R.id.branch)
        // TYPE_NULL keeps the keyboard from opening on the branch field; its value comes from the
        // branch list opened by tapping the field.
        branchText.inputType = InputType.TYPE_NULL
        val agentText = layout.findViewById<EditText>(R.id.agentNum)

        branchText.setText("")
        agentText.setText("")

        // userId must not be null, because !! throws. An empty string, which userSelectionDialog
        // passes, leaves both fields blank. A non-empty id needs at least six characters: "A-1452"
        // fills branch "A" and agent number "1452".
        if (userId!!.isNotEmpty()) {

            agentUserId = SmartModModelHelper().getNewAgentUserId()
            val branch = userId.substring(0, 1)
            branchText.setText(branch)

            val agent = userId.substring(2, 6)
            agentText.setText(agent)
        }

        submitButton.setOnClickListener({

            val branchValue = branchText.getText().toString()
            val agentValue = agentText.getText().toString()
            // The branch is checked before the agent number, so a blank branch is reported first
            // and passes 2 rather than 99 to ChoiceFunction.
            if (branchValue.trim { it <= ' ' }.isNotEmpty()) {

                if (agentValue.trim { it <= ' ' }.isNotEmpty()) {

                    // Only the first character of the branch text is kept, so a full name picked
                    // from the list shrinks to its initial. For example, branch "A" with agent "
                    // 1452 " gives the code "A1452".
                    var code = branchValue.substring(0, 1).trim { it <= ' ' }
                    code += agentValue.trim { it <= ' ' }

                    SmartModModelHelper().setNewAgentCode(code)

                    alertMod.dismiss()

                    // The dialog is dismissed and the code is already stored before
                    // RetrieveAccountInfo runs.
                    RetrieveAccountInfo().run(context)

                } else {

                    ChoiceFunction().passedFunction(99, context)
                    errorDialog(context, "Agent Number must be entered", Unit)
                    agentText.requestFocus()
                }
            } else {
                ChoiceFunction().passedFunction(2, context)
                errorDialog(context, "Branch must be entered", Unit)
            }
        })

        branchText.setOnClickListener {

            val alertMod: AlertDialog.Builder = AlertDialog.Builder(context)
            alertMod.setTitle("Select Branch")
            alertMod.setCancelable(true)

            // The click index points into the same branches array given to setItems, and the
            // chosen name replaces the branch text.
            alertMod.setItems(branches, { dialog, item ->

                val name = branches[item].toString()
                branchText.setText(name)
            })

            alertMod.create()
            alertMod.show()
        }

        alertMod.show()
    }

    /**
     * Shows the model's branch list in a cancelable AlertDialog; a tap reads the chosen name into
     * a local inside the handler.
     */
    fun branchSelectDialog(context: Activity) {

        branches = SmartModModelHelper().getBranches()

        val builder = AlertDialog.Builder(context)
        builder.setTitle("Select Branch")
        builder.setCancelable(true)

        builder.setItems(branches, { dialog, item ->

            var name = branches[item].toString()
        })

        builder.create()
        builder.show()
    }

    /**
     * Shows the message and title in the plain dialog layout; OK only dismisses. A null message
     * leaves the message view empty.
     */
    fun genericDialog(context: Activity, message: String?, dialogTitle: String, callback: Unit) {
        val alertMod = Dialog(context, R.style.CustomDialogTheme)
        val layout = LayoutInflater.from(context).inflate(R.layout.plaindialog, null)
        alertMod.setContentView(layout)

        val messageText = layout.findViewById<TextView>(R.id.dialogMessage)
        val titleText = layout.findViewById<TextView>(R.id.dialogTitleText)
        val okButton = layout.findViewById<Button>(R.id.okButton)

        messageText.text = message
        titleText.text = dialogTitle

        okButton.setOnClickListener { alertMod.dismiss() }

        alertMod.show()
    }

    /**
     * Uses the same layout as genericDialog, but OK also finishes the passed Activity after
     * dismissing, closing the screen the dialog sat over.
     */
    fun genericFinishDialog(message: String?, dialogTitle: String, context: Activity) {
        val alertMod = Dialog(context, R.style.CustomDialogTheme)

        val layout = LayoutInflater.from(context).inflate(R.layout.plaindialog, null)
        alertMod.setContentView(layout)

        val messageText = layout.findViewById<TextView>(R.id.dialogMessage)
        val titleText = layout.findViewById<TextView>(R.id.dialogTitleText)
        val okButton = layout.findViewById<Button>(R.id.okButton)

        messageText.text = message
        titleText.text = dialogTitle

        okButton.setOnClickListener {
            alertMod.dismiss()
            context.finish()
        }

        alertMod.show()
    }

    /**
     * Confirms a reset with three buttons. Continue clears the model's file name and imported
     * flag, sets the new data flag and relaunches the main screen. Save Inputs records a save type
     * matching from and writes the fields through Utilities. Cancel only closes the dialog.
     */
    fun newInputsDialog(context: Activity, versionDisplay: Int, mView: Activity,
                        fieldValueArray: Array<String>?, from: String) {
        var alertMod: AlertDialog.Builder = AlertDialog.Builder(context)

        alertMod.setTitle("Confirm New")
                .setMessage("This will clear all current values you have entered. ")
                .setCancelable(false)
                .setPositiveButton("Continue", { dialog, id ->

                    SmartModModelHelper().setNewFileName("")
                    SmartModModelHelper().setIfImported(false)
                    SmartModModelHelper().setNewDataFlag(true)

                    // Landscape is the default and the portrait flag switches to MainView.
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of that activity in
                    // the task and closes the activities above it.
                    var intent = Intent(context, MainViewLand::class.java)

                    newViewPortraitFlag = SmartModModelHelper().getViewPortraitFlag()

                    if (newViewPortraitFlag) {
                        intent = Intent(context, MainView::class.java)
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                    dialog.dismiss()

                })


        // from decides the save type. "Main" gives "new" and runs CheckEntries first; "Calc" gives
        // "newCalc" and "Est" gives "newEst" without that check; any other value writes nothing.
        // The type is set before writeToSDCard because fileNameEntryDialog and savedFileDialog
        // branch on it later.
        alertMod.setNegativeButton("Save Inputs", { dialog, id ->
            if (from == "Main") {

                // If the entries fail CheckEntries, neither the save type nor the file is written.
                var check = CheckEntries().checkEntries(versionDisplay, mView)

                if (check) {

                    dialog.dismiss()

                    SmartModModelHelper().setSaveType("new")

                    Utilities().writeToSDCard(context, mView, fieldValueArray)

                }

            } else {
                if (from == "Calc") {

                    dialog.dismiss()

                    SmartModModelHelper().setSaveType("newCalc")

                    Utilities().writeToSDCard(context, mView, fieldValueArray)

                } else {
                    if (from == "Est") {

                        dialog.dismiss()

                        SmartModModelHelper().setSaveType("newEst")

                        Utilities().writeToSDCard(context, mView, fieldValueArray)

                    }
                }
            }
        })

        alertMod.setNeutralButton("Cancel", { dialog, id ->
            dialog.cancel()
        })

        alertMod.show()
    }

    /**
     * The title is always "State Selection"; OK calls CallActivities().callMain before dismissing
     * the dialog.
     */
    fun selectionMadeDialog(message: String, context: Activity) {

        val alertMod = Dialog(context, R.style.CustomDialogTheme)

        val layout = LayoutInflater.from(context).inflate(R.layout.plaindialog, null)
        alertMod.setContentView(layout)

        val messageText = layout.findViewById<TextView>(R.id.dialogMessage)
        val titleText = layout.findViewById<TextView>(R.id.dialogTitleText)
        val okButton = layout.findViewById<Button>(R.id.okButton)

        messageText.text = message
        titleText.text = "State Selection"

        okButton.setOnClickListener {
            CallActivities().callMain(context)
            alertMod.dismiss()
        }
        alertMod.show()
    }

    /**
     * Static content from the moddialog layout; OK only dismisses.
     */
    fun modLimitedDialog(context: Activity) {

        val alertMod = Dialog(context, R.style.CustomDialogTheme)
        val layout = LayoutInflater.from(context).inflate(R.layout.moddialog, null)
        alertMod.setContentView(layout)

        val okButton = layout.findViewById<Button>(R.id.okButton)

        okButton.setOnClickListener { alertMod.dismiss() }

        alertMod.show()
    }

    /**
     * Lists saved analysis names. Picking one, when external storage is mounted and the file
     * exists in the saved folder, opens a YES/NO confirmation, and both answers report the outcome
     * in an "Alert" dialog. If storage is not mounted or the file is missing, the pick closes the
     * list with no message.
     */
    fun analysisDeletionDialog(context: Activity, mFileList: Array<String>) {

        val root = Environment.getExternalStorageDirectory()
        // Path of the save folder under the external storage root; fileNameEntryDialog builds the
        // same path, so both must change together.
        val saveDirPath = "${root.absolutePath}/Android/data/emc.modassist/files/saved"
        var saveDir = File(saveDirPath)

        var selectedFileName = ""
        var message: String? = null

        val builder = AlertDialog.Builder(context)
        builder.setTitle("Choose analysis to be deleted.")

            builder.setItems(mFileList) { dialog, item ->

                selectedFileName = mFileList[item]

                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {

                    var file: File = File(saveDir, selectedFileName)

                    if (file.exists()) {

                        AlertDialog.Builder(context).apply {

                            setTitle("Confirm delete: $selectedFileName")

                            setPositiveButton("YES") { thisDialog, _ ->
                                message = "File $selectedFileName has been deleted"
                                file.delete()

                                ChoiceFunction().passedFunction(99, context)

                                // A new DialogsHelper instance shows the result; genericDialog
                                // reads no instance fields, so a fresh instance behaves the same
                                // as this one.
                                DialogsHelper().genericDialog(context, message, "Alert", Unit)

                                thisDialog.dismiss()
                            }

                            setNegativeButton("NO") { thisDialog, _ ->
                                message = "Delete Aborted."

                                ChoiceFunction().passedFunction(99, context)

                                DialogsHelper().genericDialog(context, message, "Alert", Unit)

                                thisDialog.dismiss()
                            }
                        }.show()
                    }
                }
            }

        builder.show()
    }

    /**
     * Fills the caveat layout's two paragraph views with the given text; OK only dismisses.
     */
    fun caveatDialog(context: Activity, paragraph1: String, paragraph2: String) {

        val alertMod = Dialog(context, R.style.CustomDialogTheme)
        val layout = LayoutInflater.from(context).inflate(R.layout.caveatdialog, null)
        alertMod.setContentView(layout)


        val caveat1 = layout.findViewById<TextView>(R.id.caveatParagraph1)
        val caveat2 = layout.findViewById<TextView>(R.id.caveatParagraph2)
        val okButton = layout.findViewById<Button>(R.id.okButton)

        caveat1.text = paragraph1
        caveat2.text = paragraph2

        okButton.setOnClickListener { alertMod.dismiss() }

        alertMod.show()
    }


    /**
     * Clears the file name, sets the new data flag and opens MainView or MainViewLand according to
     * the portrait flag. Unlike newInputsDialog, it adds no intent flags and leaves the imported
     * flag untouched.
     */
    private fun startNewMainView(context: Context) {
        SmartModModelHelper().setNewFileName("")
        SmartModModelHelper().setNewDataFlag(true)

        var intent: Intent

        if (SmartModModelHelper().getViewPortraitFlag()) {
            intent = Intent(context, MainView::class.java)
        } else {
            intent = Intent(context, MainViewLand::class.java)
        }
        context.startActivity(intent)
    }

    /**
     * OK dismisses the dialog and then passes 11 to ChoiceFunction with the same Activity.
     */
    fun preferenceDialog(context: Activity, message: String?, dialogTitle: String) {

        val alertMod = Dialog(context, R.style.CustomDialogTheme)

        val layout = LayoutInflater.from(context).inflate(R.layout.plaindialog, null)
        alertMod.setContentView(layout)

        val messageText = layout.findViewById<TextView>(R.id.dialogMessage)
        val titleText = layout.findViewById<TextView>(R.id.dialogTitleText)
        val okButton = layout.findViewById<Button>(R.id.okButton)

        messageText.text = message
        titleText.text = dialogTitle

        okButton.setOnClickListener {
            alertMod.dismiss()
            ChoiceFunction().passedFunction(11, context)
        }

        alertMod.show()
    }

    /**
     * After a save, OK reads the model's save type. "newCalc" and "newEst" are reset to "new", and
     * all three of these types set the data flag, clear the file name and return to the main
     * screen through callMain. Any other type only closes the dialog.
     */
    fun savedFileDialog(context: Activity, message: String?, dialogTitle: String) {

        val alertMod = Dialog(context, R.style.CustomDialogTheme)

        val layout = LayoutInflater.from(context).inflate(R.layout.plaindialog, null)
        alertMod.setContentView(layout)

        val messageText = layout.findViewById<TextView>(R.id.dialogMessage)
        val titleText = layout.findViewById<TextView>(R.id.dialogTitleText)
        val okButton = layout.findViewById<Button>(R.id.okButton)

        messageText.text = message
        titleText.text = dialogTitle

        okButton.setOnClickListener {
            alertMod.dismiss()

            saveType = SmartModModelHelper().getSaveType()

            when (saveType) {

                "newCalc" -> {

                    SmartModModelHelper().setNewDataFlag(true)

                    SmartModModelHelper().setNewFileName("")

                    SmartModModelHelper().setSaveType("new")
                    CallActivities().callMain(context)

                }

                "newEst" -> {

                    SmartModModelHelper().setNewDataFlag(true)

                    SmartModModelHelper().setNewFileName("")

                    SmartModModelHelper().setSaveType("new")

                    CallActivities().callMain(context)

                }

                "new" -> {

                    SmartModModelHelper().setNewDataFlag(true)

                    SmartModModelHelper().setNewFileName("")

                    CallActivities().callMain(context)

                }
            }
        }

        alertMod.show()
    }

    /**
     * Collects a company name and notes. On Ok, it builds the subject and body through
     * CreateEmails and sends them with a multi-attachment send intent, or requests storage write
     * permission if it is missing.
     */
    fun emailDialog(context: Activity, activity: Activity, fieldValueArray: Array<String>, mods: Array<String>) {
        // Read when the dialog is built; the Ok handler uses this value even if the model changes
        // while the dialog is open.
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()

        var alertMod = AlertDialog.Builder(context)
        alertMod.setTitle("Company Name")

        alertMod.setMessage("Company Name Entry:")
        val companyName = EditText(context)

        val message = TextView(context)
        message.setText("Notes Entry:")

        val notesName = EditText(context)

        val optionsBox = LinearLayout(context)
        optionsBox.orientation = LinearLayout.VERTICAL

        optionsBox.addView(companyName)
        optionsBox.addView(message)
        optionsBox.addView(notesName)

        alertMod.setView(optionsBox)

        alertMod.setPositiveButton("Ok", { dialog, _ ->
            val company = companyName.text.toString()
            val notes = notesName.text.toString()

            var intent = Intent(Intent.ACTION_SEND_MULTIPLE)

            val subject = CreateEmails().createEmailSubject(company)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, "See attachment(s) for SmartMod Information")
            var emailBody = ""
            try {

                // Email body layout depends on the version range
                when (versionDisplay) {
                    // Branches are tried in order, so shared endpoints go to the earlier branch:
                    // 30 and 40 match here, 25 gets V2 and 45 gets V4. The values 0, 2 to 19 and
                    // negatives match nothing and leave emailBody empty.
                    1, in 30..40, in 51..Int.MAX_VALUE -> {
                        emailBody = CreateEmails().createEmailBodyV1(company, notes, activity, versionDisplay,
                                context, fieldValueArray, mods)
                    }

                    in 20..30 -> {
                        emailBody = CreateEmails().createEmailBodyV2(company, notes, versionDisplay, context, fieldValueArray)
                    }

                    in 40..50 -> {
                        emailBody = CreateEmails().createEmailBodyV4(company, notes, context, fieldValueArray, mods)
                    }
                }

                // Without the permission, the request is made and no email is sent on this tap.
                // The result goes to the Activity passed as activity, with request code
                // AppVars.REQUEST_WRITE_STORAGE.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    CreateEmails().sendEmail(emailBody, intent, versionDisplay, context)

                } else {

                    ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), AppVars.REQUEST_WRITE_STORAGE)

                }

                dialog.dismiss()
            }
            catch (e: IOException) {
            }
        })
        alertMod.setNegativeButton("Cancel", { dialog, _ ->
            dialog.dismiss()

        })
        alertMod.show()
    }

    /**
     * Shown by userSelectionDialog when either network check fails; OK only dismisses.
     */
    private fun noInternetDialog(context: Activity) {

        val alertMod = Dialog(context, R.style.CustomDialogTheme)

        val layout = LayoutInflater.from(context).inflate(R.layout.nointernetdialog, null)
        alertMod.setContentView(layout)

        val messageText = layout.findViewById<TextView>(R.id.noInternetDialog)
        val okButton = layout.findViewById<Button>(R.id.noInternetOKButton )

        messageText.text = "Internet is not currently available."

        okButton.setOnClickListener {
            alertMod.dismiss()
        }

        alertMod.show()
    }

    /**
     * Asks for a file name, prefilled with the model's saved name. An empty name reopens this
     * prompt over an error; an existing file hands over to fileExistsDialog. Otherwise
     * FileSaveHelper saves the fields, and the model's save type decides what is reset. Cancel
     * clears the save type and the run-save flag.
     */
    fun fileNameEntryDialog(context: Activity, mView: Activity, fieldValueArray: Array<String>?) {

        fileName = SmartModModelHelper().getSavedFileName()

        val root = Environment.getExternalStorageDirectory()
        val saveDirPath = "${root.absolutePath}/Android/data/emc.modassist/files/saved"
        var saveDir = File(saveDirPath)

        var fileNameDialog = AlertDialog.Builder(context)
        fileNameDialog.setTitle("Filename")
        fileNameDialog.setMessage("Enter filename to save inputs for analysis")

        val fileNameText = EditText(mView)

        if (fileName.isNotEmpty()) {
            fileNameText.setText(fileName)
        }

        fileNameDialog.setView(fileNameText)

        fileNameDialog.setPositiveButton("Ok", { dialog, _ ->

            val filenameEntered = fileNameText.text.toString().trim { it <= ' ' }
            val file = File(saveDir, filenameEntered)

            when {
                filenameEntered.isEmpty() -> {
                    // The prompt is reopened through a new DialogsHelper, which loads the model's
                    // saved name again, so the text just typed is not kept.
                    DialogsHelper().fileNameEntryDialog(context, mView, fieldValueArray)
                    errorDialog(context, "A Filename must be entered", Unit)
                    dialog.dismiss()
                }

                // Existence is checked in the saved folder; the overwrite decision and the state
                // changes after it move to fileExistsDialog.
                file.exists() -> {
                    fileExistsDialog(context, filenameEntered, fieldValueArray)
                    dialog.dismiss()

                }
                else -> {
                    FileSaveHelper().saveFile(context, filenameEntered, fieldValueArray)

                    saveType = SmartModModelHelper().getSaveType()

                    // "save", "saveEst" and "saveCalc" clear the file name and set the type to
                    // "save". "new" and "newCalc" keep the entered name as the current file name.
                    // All five set the data flag to true, while "newEst" or any other type changes
                    // nothing here.
                    when (saveType) {

                        "saveEst" -> {

                            SmartModModelHelper().setNewDataFlag(true)

                            SmartModModelHelper().setNewFileName("")

                            SmartModModelHelper().setSaveType("save")

                        }

                        "save" -> {

                            SmartModModelHelper().setNewDataFlag(true)

                            SmartModModelHelper().setNewFileName("")

                            SmartModModelHelper().setSaveType("save")

                        }

                        "newCalc" -> {

                            SmartModModelHelper().setNewDataFlag(true)

                            SmartModModelHelper().setNewFileName(filenameEntered)
                        }

                        "new" -> {

                            SmartModModelHelper().setNewDataFlag(true)

                            SmartModModelHelper().setNewFileName(filenameEntered)

                        }

                        "saveCalc" -> {

                            SmartModModelHelper().setNewDataFlag(true)

                            SmartModModelHelper().setNewFileName("")

                            SmartModModelHelper().setSaveType("save")

                        }
                    }
                    dialog.dismiss()
                }
            }
        })
        // Cancel turns off the run-save flag and blanks the save type, so the type branches here
        // and in savedFileDialog match nothing until a type is set again.
        fileNameDialog.setNegativeButton("Cancel", { dialog, _ ->

            SmartModModelHelper().setRunSave(false)
            SmartModModelHelper().setSaveType("")
            dialog.dismiss()
        }).show()
    }

    /**
     * Overwrite saves anyway, then resets model state by save type. Cancel drops the save, clears
     * the file name and data flag, and opens a fresh main view when the type is "new".
     */
    private fun fileExistsDialog(context: Activity, filename: String, fieldValueArray: Array<String>?) {

        AlertDialog.Builder(context).apply {

            setTitle("Filename Exists")
            setMessage("$filename already exists. Do you want to overwrite?")

            setPositiveButton("Overwrite") { thisDialog, _ ->

                FileSaveHelper().saveFile(context, filename, fieldValueArray)

                saveType = SmartModModelHelper().getSaveType()

                // Compared with fileNameEntryDialog: every matched type clears the file name here,
                // and "save", "saveEst" and "saveCalc" set the data flag to false. "newCalc"
                // becomes "new", and "newEst" is not matched.
                when (saveType) {

                    "new" -> {

                        SmartModModelHelper().setNewDataFlag(true)

                        SmartModModelHelper().setNewFileName("")

                    }

                    "save" -> {

                        SmartModModelHelper().setNewDataFlag(false)

                        SmartModModelHelper().setNewFileName("")

                        SmartModModelHelper().setSaveType("save")

                    }

                    "newCalc" -> {

                        SmartModModelHelper().setNewDataFlag(true)

                        SmartModModelHelper().setNewFileName("")

                        SmartModModelHelper().setSaveType("new")

                    }

                    "saveEst" -> {

                        SmartModModelHelper().setNewDataFlag(false)

                        SmartModModelHelper().setNewFileName("")

                        SmartModModelHelper().setSaveType("save")

                    }
                    "saveCalc" -> {

                        SmartModModelHelper().setNewDataFlag(false)

                        SmartModModelHelper().setNewFileName("")

                        SmartModModelHelper().setSaveType("save")

                    }
                }
                thisDialog.dismiss()
            }

            setNegativeButton("Cancel") { thisDialog, _ ->

                SmartModModelHelper().setRunSave(false)

                // Cancel leaves saveType as it was. Only "new" calls startNewMainView, which sets
                // the data flag back to true right after it was cleared here.
                SmartModModelHelper().setNewDataFlag(false)
                SmartModModelHelper().setNewFileName("")

                if (SmartModModelHelper().getSaveType() == "new") {

                    startNewMainView(context)

                }
                thisDialog.dismiss()

            }
        }.show()
    }

    /**
     * Takes a plain Context, and unlike the other plain-layout dialogs it sets no title, so the
     * title view shows whatever the layout holds.
     */
    fun errorDialog(context: Context, message: String?, callback: Unit) {

        val alertMod = Dialog(context, R.style.CustomDialogTheme)

        val layout = LayoutInflater.from(context).inflate(R.layout.plaindialog, null)
        alertMod.setContentView(layout)

        val messageText = layout.findViewById<TextView>(R.id.dialogMessage)
        val okButton = layout.findViewById<Button>(R.id.okButton )

        messageText.text = message

        okButton.setOnClickListener(View.OnClickListener {
            alertMod.dismiss()
        })

        alertMod.show()
    }

    /**
     * Entry point for login: both Network checks must pass, or only the no-internet dialog
     * appears. Otherwise the selection dialog records the user type in the model and routes by the
     * login status read when the dialog was built.
     */
    fun userSelectionDialog(context: Activity) {

        if ((Network().isNetworkAvailable(context)) && (Network().isOnline())) {

            val alertMod = Dialog(context, R.style.CustomDialogTheme)

            val view = LayoutInflater.from(context).inflate(R.layout.selectiondialog, null)
            alertMod.setContentView(view)

            val agentRadio = view.findViewById<RadioButton>(R.id.agentRadio )
            val empRadio = view.findViewById<RadioButton>(R.id.empRadio)

            loginStatus = SmartModModelHelper().getLoginStatus()

            agentRadio.setOnClickListener(View.OnClickListener {

                SmartModModelHelper().setUserType("agent")

                // Agents already logged in go straight to account retrieval; the others get the
                // agent login form.
                if (loginStatus) {

                    RetrieveAccountInfo().run(context)

                } else {
                    agentLoginDialog(context)
                }
                // The next dialog or retrieval is started first, and the selection dialog is
                // dismissed afterwards in the same click.
                alertMod.dismiss()
            })

            empRadio.setOnClickListener(View.OnClickListener {

                SmartModModelHelper().setUserType("employee")

                // Employees already logged in go to agent selection with an empty id, which leaves
                // both fields blank; the others must pass the network login first.
                if (loginStatus) {
                    agentSelectDialog(context, "")
                } else {
                    networkLoginDialog(context)
                }
                alertMod.dismiss()
            })

            alertMod.show()
        } else {
            noInternetDialog(context)
        }
    }


}
