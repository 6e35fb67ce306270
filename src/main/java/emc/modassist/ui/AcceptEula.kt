/*
 * Shows a license dialog unless the stored acceptance flag is already set, reading an HTML asset
 * and showing it linkified in an AlertDialog. Accept stores true, opens a portrait or landscape
 * main screen and finishes the calling activity, while Cancel stores false and ends the process.
 */
package emc.modassist.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.KeyEvent
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import emc.modassist.helpers.SmartModModelHelper

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlin.system.exitProcess

class AcceptEula(private val context: Context, private val activity: Activity):AppCompatActivity(){
    private var viewPortraitFlag = false
    private var viewPortraitFlag360dp = false
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Left uninitialized when the asset read throws, which show() checks before building the
     * dialog.
     */
    private lateinit var message:Spanned

    /**
     * Copied into the started screen's intent as the versionDisplay extra, so set it before the
     * user taps Accept.
     */
    var versionDisplay = 1

    fun show() {
        if (eulaHasBeenAccepted()) return
        try {
            // FROM_HTML_MODE_LEGACY needs API 24 (N), so older devices use the deprecated
            // one-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                message = Html.fromHtml(createEulaString(), Html.FROM_HTML_MODE_LEGACY)
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                @Suppress("DEPRECATION")
                message = Html.fromHtml(createEulaString())
        } catch (e: IOException) {
            // The error is only printed, so message stays unset and show() displays nothing.
            e.printStackTrace()
        }

        if (this::message.isInitialized) {
            val dialog = create(message, activity)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }
    private fun create(message: Spanned, activity: Activity):AlertDialog {
        val listener = DialogInterface.OnClickListener { dialogInterface, i ->
            when(i){
                DialogInterface.BUTTON_POSITIVE -> {
                    // If either portrait flag is true, MainView opens below, and if both are
                    // false, MainViewLand opens.
                    viewPortraitFlag = SmartModModelHelper().getViewPortraitFlag()
                    viewPortraitFlag360dp = SmartModModelHelper().getViewPortraitFlag360dp()
                    SmartModModelHelper().setAcceptEula(true)
                    val editor = prefs.edit()
                    editor.putBoolean(EULA_KEY1, true)
                    editor.apply()
                    dialogInterface.dismiss()
                    val intent = if(viewPortraitFlag360dp || viewPortraitFlag) {
                        Intent(activity, MainView::class.java)
                    }else{
                        Intent(activity, MainViewLand::class.java)
                    }
                    intent.putExtra("versionDisplay", versionDisplay)
                    activity.startActivity(intent)
                    activity.finish()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    SmartModModelHelper().setAcceptEula(false)
                    val editor = prefs.edit()
                    editor.putBoolean(EULA_KEY1, false)
                    editor.apply()
                    dialogInterface.dismiss()
                    // Storing false makes the dialog appear again on the next launch, and
                    // exitProcess then ends the whole process with status -1.
                    exitProcess(-1)
                }
            }
        }

        val view = TextView(activity)
        // Linkify needs a Spannable, so the parsed Spanned is copied into a SpannableString, and
        // LinkMovementMethod makes the added web links tappable.
        val s = SpannableString(message)
        Linkify.addLinks(s, Linkify.WEB_URLS)
        view.setPadding(20,20,20,20)
        view.text = s
        view.movementMethod = LinkMovementMethod.getInstance()

        return AlertDialog.Builder(activity)
            .setTitle("End User License Agreement")
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("Accept", listener)
            .setNegativeButton("Cancel", listener)
            // Consumes every key except HOME
            .setOnKeyListener(DialogInterface.OnKeyListener{ _dialog, keyCode, _event ->
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    // HOME passes through to the system, but because every other key, BACK
                    // included, is consumed, back-press cancellation does not happen despite
                    // setCancelable(true).
                    return@OnKeyListener false
                }
                true
            })
            .setView(view)
            .create()
    }

    private fun eulaHasBeenAccepted(): Boolean {
        val preferences = prefs
        return preferences.getBoolean(EULA_KEY1, false)
    }

    @Throws(IOException::class)
    private fun createEulaString(): String {
        val assets = context.assets
        // lineSequence drops line terminators and the loop joins lines with no separator, so
        // layout comes only from the HTML tags, and a missing asset throws IOException to show().
        var eulaLines = BufferedReader(InputStreamReader(assets.open("eula_v2.html"))).lineSequence()
        val builder = StringBuilder()
        for(s in eulaLines){
            builder.append(s)
        }
        return builder.toString()
    }

    companion object {
        /**
         * Changing this key string means no stored acceptance is found, so every user sees the
         * dialog again because the lookup defaults to false.
         */
        const val EULA_KEY1 = "eula_version_4"
    }
}
