/*
 * Opens the app's screens from a caller-supplied Activity, packing string extras into each Intent
 * under the keys the target screens read. The account-list path pulls the agent code and
 * department from SmartModModelHelper, while the other paths take their values as arguments. The
 * portrait flag held by SmartModModelHelper picks MainView or MainViewLand in stateCall and
 * callMain. logonADFS starts its screen with request code 1, and onActivityResult here opens the
 * agent-selection dialog when that request returns RESULT_OK.
 */
package emc.modassist.helpers

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.ui.AccountListDisplay
import emc.modassist.ui.LogonADFSView
import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand
import emc.modassist.ui.PolicyDataRetrieval
import emc.modassist.ui.XrmDataDisplay

class CallActivities: AppCompatActivity() {
    /**
     * agentCode and dept are assigned only in displayAccountList, so reading them before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var agentCode: String
    private lateinit var dept: String
    private var viewPortraitFlag = false
    val context: Activity = this

    fun displayAccountList(context: Activity) {
        agentCode = SmartModModelHelper().getNewAgentCode()
        dept = SmartModModelHelper().getNewAgentDept()

        val intent = Intent(context, AccountListDisplay::class.java)
        intent.putExtra("agentCode", agentCode)
        intent.putExtra("dept", dept)
        context.startActivity(intent)
        finish()
    }
    fun displayPolicyList(context: Activity, dept: String, agentCode: String, selectedName: String, selectedAccount: String) {

        val intent = Intent(context, PolicyDataRetrieval::class.java)
        intent.putExtra("dept", dept)
        intent.putExtra("agentCode", agentCode)
        intent.putExtra("selectedName", selectedName)
        intent.putExtra("selectedAccount", selectedAccount)
        context.startActivity(intent)
        finish()
    }
    /**
     * passedArray is read by position and needs at least seven entries, in the order dept,
     * account, agentCode, policy, year, state, selectedName. A shorter array throws
     * ArrayIndexOutOfBoundsException before any screen starts.
     */
    fun displayXRMData(context: Activity, passedArray: Array<String>) {

        val intent = Intent(context, XrmDataDisplay::class.java)
        intent.putExtra("dept", passedArray[0])
        intent.putExtra("account", passedArray[1])
        intent.putExtra("agentCode", passedArray[2])
        intent.putExtra("policy", passedArray[3])
        intent.putExtra("year", passedArray[4])
        intent.putExtra("state", passedArray[5])
        intent.putExtra("selectedName", passedArray[6])
        context.startActivity(intent)
        finish()
    }
    fun logonADFS(context: Activity) {
        val intent = Intent(context, LogonADFSView::class.java)
        intent.putExtra("redirectURL", "https://www.insurer.example/guest/mobidoc.asp?Category=adm&Service=secpt1")
        // The result goes to context: request code 1 is the code its onActivityResult (MainView,
        // MainViewLand) checks.
        context.startActivityForResult(intent, 1)
    }
    /**
     * A versionDisplay of 41 is refused: the version is not stored, a notice dialog is shown and
     * no screen opens. Any other value is saved through setNewVersionDisplay before the main
     * screen starts with request code 0.
     */
    fun stateCall(versionDisplay: Int, context: Activity) {

        if (versionDisplay == 41) {
            ChoiceFunction().passedFunction(99, context)
            DialogsHelper().genericDialog(context, "California's experience mod calculation was modified in January 2019. Due to this change, switching to California is disabled until the SmartMod App can be updated.", "Switching States", Unit)
        } else {
            SmartModModelHelper().setNewVersionDisplay(versionDisplay)
            val intent = Intent(context, MainViewLand::class.java)
            viewPortraitFlag = SmartModModelHelper().getViewPortraitFlag()

            // When the portrait flag is set, MainView starts; otherwise the MainViewLand intent
            // built above is used.
            if (viewPortraitFlag) {
                context.startActivityForResult(Intent(context, MainView::class.java), 0)
            } else {
                context.startActivityForResult(intent, 0)
            }
            finish()
        }
    }
    fun retryAgent(context: Activity) {
        context.startActivity(Intent(context, RetryAgent::class.java))
        finish()
    }
    fun connectPasswordSite(context: Activity) {
        context.startActivity(Intent(context, ExpiredPasswordChoice::class.java))
    }

    fun callMain(context:Activity) {
        viewPortraitFlag = SmartModModelHelper().getViewPortraitFlag()
        // With FLAG_ACTIVITY_CLEAR_TOP, a main screen already in the task is brought forward and
        // the activities above it are cleared, instead of a second copy being stacked.
        val intent = if (viewPortraitFlag) {
            Intent(context, MainView::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        } else {
            Intent(context, MainViewLand::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        context.startActivity(intent)
        context.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode)
        {
            // Only request code 1 with RESULT_OK opens the dialog; other codes and cancelled
            // results are ignored.
            1-> {
                if(resultCode == RESULT_OK) {
                    DialogsHelper().agentSelectDialog(context,"")
                }
            }
        }
    }

}
