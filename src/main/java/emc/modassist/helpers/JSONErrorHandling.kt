/*
 * Turns a numeric error indicator into a choice code for ChoiceFunction().passedFunction. Most
 * indicators then get an error dialog carrying a fixed message and that call's result. Indicators
 * 1 and 11 share code 1; 2, 3, 14 and 15 share 99; 4 and 9 share 4; 5 to 8 keep their own number;
 * 10 uses 9; 13 uses 10. Indicator 12 calls code 3 without a dialog. Any other value, such as 0 or
 * 16, does nothing.
 */
package emc.modassist.helpers

import android.app.Activity

class JSONErrorHandling {

    // maps an error indicator to a navigation choice and an error dialog
    fun jsonError(indicator: Int, context: Activity) {

        // These are separate if checks rather than else-if, but since the values are distinct, an
        // indicator matches at most one of them and their order does not matter.
        if (indicator == 1) {
            // passedFunction runs before the dialog is built, and its return value is handed to
            // errorDialog.
            val result = ChoiceFunction().passedFunction(1, context)
            DialogsHelper().errorDialog(context, "Login Credentials do not match credentials we have on record.", result)
        }
        if (indicator == 3) {
            val result = ChoiceFunction().passedFunction(99, context)
            DialogsHelper().errorDialog(context,
                    "There is not any data to retrieve or user does not have access permission.", result)
        }
        if (indicator == 4) {
            val result = ChoiceFunction().passedFunction(4, context)
            DialogsHelper().errorDialog(context, "Connection has been lost.", result)
        }
        if (indicator == 5) {
            val result = ChoiceFunction().passedFunction(5, context)
            DialogsHelper().errorDialog(context, "Agent entered does not match any agent we have on record.", result)
        }
        if (indicator == 6) {
            val result = ChoiceFunction().passedFunction(6, context)
            DialogsHelper().errorDialog(context, "Department is not valid.", result)
        }
        if (indicator == 7) {
            val result = ChoiceFunction().passedFunction(7, context)
            DialogsHelper().errorDialog(context, "User is not valid for department.", result)
        }
        if (indicator == 8) {
            val result = ChoiceFunction().passedFunction(8, context)
            DialogsHelper().errorDialog(context, "Incorrect password.", result)
        }
        if (indicator == 9) {
            // Indicator 9 reuses choice code 4, the same as a lost connection, though its message
            // differs.
            val result = ChoiceFunction().passedFunction(4, context)
            DialogsHelper().errorDialog(context, "You are not a registered user. " +
                  "Please contact Agency Internet Help at 1-800-555-0100 for assistance. ", result)
        }
        if (indicator == 10) {
            // Indicator 10 is the only one mapped to code 9.
            val result = ChoiceFunction().passedFunction(9, context)
            DialogsHelper().errorDialog(context, "Acme password has expired. ", result)
        }
        if (indicator == 11) {
            val result = ChoiceFunction().passedFunction(1, context)
            DialogsHelper().errorDialog(context, "Session has timed out. Please sign on again.", result)
        }
        // no dialog for this indicator
        if (indicator == 12) {
            // The return value is discarded here, since no dialog needs it.
            ChoiceFunction().passedFunction(3, context)
        }
        if (indicator == 13) {
            val result = ChoiceFunction().passedFunction(10, context)
            DialogsHelper().errorDialog(context, "Agent login requires dash as second character.", result)
        }
        // Indicator 2 shares code 99 with indicators 3, 14 and 15, even though it is checked last.
        if (indicator == 2) {
            val result = ChoiceFunction().passedFunction(99, context)
            DialogsHelper().errorDialog(context, "There has been an issue retrieving account data.", result)
        }
        if (indicator == 14) {
            val result = ChoiceFunction().passedFunction(99, context)
            DialogsHelper().errorDialog(context, "System is having issues. Please try again.", result)
        }
        if (indicator == 15) {
            val result = ChoiceFunction().passedFunction(99, context)
            DialogsHelper().errorDialog(context, "Login process is having issues. Please try again.", result)
        }


    }

}
