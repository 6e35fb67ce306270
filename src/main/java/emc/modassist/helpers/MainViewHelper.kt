/*
 * Helps the main screen in two ways, both keyed by a version number. createIntent picks one of
 * five calculation activities and loads the saved experience value, a modified flag and the field
 * values as extras. setCaveatParagraph shows an explanatory dialog for version 32 only, and uses a
 * flag kept in SmartModModelHelper so that the dialog appears once per stretch of that version.
 */
package emc.modassist.helpers

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.ui.ModCalculateV1
import emc.modassist.ui.ModCalculateV2
import emc.modassist.ui.ModCalculateV3
import emc.modassist.ui.ModCalculateV4
import emc.modassist.ui.ModCalculateV5

open class MainViewHelper : AppCompatActivity() {
    private lateinit var expMod: String
    private var caveatDisplayed: Boolean = false
    /**
     * setCaveatParagraph updates this field; createIntent ignores it, because its own parameter of
     * the same name takes precedence.
     */
    var versionDisplay: Int = 1

    //create intent and return to calling function
    fun createIntent(
        versionDisplay: Int, activity: Activity, fieldValueArray: Array<String>,
        dataEnteredChanged: Boolean
    ):
            Intent? {

        var intent: Intent? = null

        // Version 1 maps to V1, 20–29 to V2, 30–39 to V3, 40–49 to V4, and values above 50 to V5.
        // versionDisplay must fall in one of these ranges for the non-null assertion below to
        // succeed.
        if (versionDisplay == 1) {
            intent = Intent(activity, ModCalculateV1::class.java)
        }
        if (versionDisplay in 20..29) {
            intent = Intent(activity, ModCalculateV2::class.java)
        }
        if (versionDisplay in 30..39) {
            intent = Intent(activity, ModCalculateV3::class.java)
        }
        if (versionDisplay in 40..49) {
            intent = Intent(activity, ModCalculateV4::class.java)
        }
        if (versionDisplay > 50) {

            intent = Intent(activity, ModCalculateV5::class.java)
        }

        val smartModModelHelper = SmartModModelHelper()
        expMod = smartModModelHelper.getSavedExpMod()
        if (expMod.isEmpty()) {
            intent!!.putExtra("mod", "")
        } else {
            intent!!.putExtra("mod", expMod)
        }
        // The flag travels as the strings "true" or "false" rather than a Boolean, so the receiver
        // must read it as a string extra.
        if (dataEnteredChanged) {
            intent.putExtra("dataModified", "true")
        } else {
            intent.putExtra("dataModified", "false")
        }
        // Versions 1 and above 30 also get the sixth field as its own extra, so the array needs at
        // least six entries for them.
        if (versionDisplay == 1 || versionDisplay > 30) {
            intent.putExtra("editText6Entry", fieldValueArray[5])
        }
        intent.putExtra("fieldValueArray", fieldValueArray)
        return intent
    }


    fun setCaveatParagraph(activity: Activity) {
        val smartModModelHelper = SmartModModelHelper()

        versionDisplay = smartModModelHelper.getNewVersionDisplay()
        caveatDisplayed = smartModModelHelper.getCaveatDisplayFlag()
        // For example, on version 32 the first call shows the dialog and sets the flag, so a
        // second call shows nothing. A call on any other version resets the flag, so returning to
        // 32 shows the dialog again.
        if (versionDisplay == 32 && !caveatDisplayed) {
            smartModModelHelper.setCaveatDisplayFlag(true)
            val helper = DialogsHelper()
            val displayString = "If your organization is very small and with an average annual worker's " +
                    "compensation premium between $1000 and $5000 over the last 2 years, you may qualify for a" +
                    " Merit Rating Modification."
            val displayStringB = "A Merit Rating Modification is based on the number of lost time claims" +
                    " during the experience period (3 year time frame that excludes your most recently " +
                    "completed policy year and goes backwards for 3 years)."
            helper.caveatDialog(activity, displayString, displayStringB)
        } else if (versionDisplay != 32) {
            smartModModelHelper.setCaveatDisplayFlag(false)
        }
    }
}
