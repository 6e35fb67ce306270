package emc.modassist.helpers

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import emc.modassist.ui.MainView

/** Depending on choice parm value...
 * 1 = clears login and shows the agent login dialog
 * 2 = calls method and Dialog Box for selecting which branch context to either an agent or base function
 * 3 = calls dialog box to let user choose agent context
 * 4 = returns screen and app context to main view screen after ending user session
 * 5 = lets user change agent
 * 6 = resets the new cookie flag and shows the agent login dialog
 * 7 = resets the new cookie flag
 * 8 = clears login
 * 9 = clears login and opens the password site
 * 11 = opens the preferences screen
 **/
class ChoiceFunction: AppCompatActivity() {

    /**
     * Assigned only in choice 3. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userType: String

    fun passedFunction(choice:Int,
                       context:Activity) {

        // The when has no else branch, so unlisted values such as 10 or 99 do nothing.
        when(choice) {
            1 -> {
                Utilities().clearLogin()
                DialogsHelper().agentLoginDialog(context)
            }
            2 -> {
                DialogsHelper().branchSelectDialog(context)
            }
            3 -> {
                userType = SmartModModelHelper().getUserType()
                // The comparison ignores case, so "Agent" also opens the agent selector. Any other
                // user type retries through CallActivities.
                if (userType.equals("agent", true)) {
                    DialogsHelper().agentSelectDialog(context, "")
                }
                else {
                    CallActivities().retryAgent(context)
                }
            }
            4 -> {
                Utilities().clearLogin()
                // The finish() call closes this ChoiceFunction instance, not the passed context.
                context.startActivityForResult(Intent(context, MainView::class.java), 0)
                finish()
            }
            5 -> {
                DialogsHelper().agentSelectDialog(context, "")
            }
            6 -> {
                SmartModModelHelper().setNewCookieFlag(false)
                DialogsHelper().agentLoginDialog(context)
            }
            7 -> {
                SmartModModelHelper().setNewCookieFlag(false)
            }
            8 -> {
                Utilities().clearLogin()
            }
            9 -> {
                Utilities().clearLogin()
                CallActivities().connectPasswordSite(context)
            }
            11 -> {
                context.startActivity(Intent(context, ModSetPreferences::class.java))
                finish()
            }
        }
    }
}
