/*
 * Takes policy details from the launching intent and an experience rating array from
 * SmartModModelHelper, reads the array's first record, and hands its fields to the main view.
 * onCreate gathers the extras and then reads xrmResponse. That getter parses the record's version.
 * For versions 1, 21, 22, 30 through 41 or 51, it calls the matching pass function, which builds
 * the main view intent and finishes this activity. The status string it returns then picks a
 * toast, a return to policy retrieval through onBackPressed, or a plain finish. The lateinit
 * fields must be set before xrmResponse is read, because the pass functions and onBackPressed copy
 * them into their intents.
 */
package emc.modassist.ui

import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.helpers.SmartModModelHelper

import org.json.JSONArray
import org.json.JSONException

class XrmDataDisplay: AppCompatActivity() {

    /**
     * Set only in onCreate. dept and agentCode go to both the main view and policy retrieval,
     * account goes only to policy retrieval, and policy and year make up fileName.
     */
    private lateinit var dept: String
    private lateinit var policy: String
    private lateinit var agentCode: String
    private lateinit var year: String
    private lateinit var state: String
    private lateinit var account: String
    /**
     * Read with getString rather than a cast, so a missing "selectedName" extra leaves this null,
     * and null is then forwarded.
     */
    private var agencyName:String? = null

    /**
     * Stays 0 until the getter parses a numeric version string.
     */
    private var version = 0
    private var xrmData: JSONArray? = null

    private var versionIn: String? = null

    /**
     * The getter fills entry1 to entry9 for version 1, the first five for versions 21 and 22, and
     * the first six for the 30 to 41 and 51 group.
     */
    private var entry1: String? = null
    private var entry2: String? = null
    private var entry3: String? = null
    private var entry4: String? = null
    private var entry5: String? = null
    private var entry6: String? = null
    private var entry7: String? = null
    private var entry8: String? = null
    private var entry9: String? = null
    private var mod: String? = null
    private var fileName: String? = null
    /**
     * When true, the pass functions open MainView instead of MainViewLand.
     */
    var viewPortraitFlag360dp = false //false landscape/ true - portrait

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        // The element at index 1 of the helper's screen size result is what picks between the
        // portrait and landscape main view.
        viewPortraitFlag360dp = SmartModModelHelper().getScreenSizes()[1]
        // The activity must be started with extras holding strings under dept, policy, year,
        // state, agentCode and account; if extras or any of these is missing, this block throws.
        dept=extras!!.get("dept") as String
        policy=extras.get("policy") as String
        year=extras.get("year") as String
        state=extras.get("state") as String
        agentCode=extras.get("agentCode")as String
        account=extras.get("account")as String
        agencyName=extras.getString("selectedName")
        // If this is null, the getter returns "continue" without starting any view.
        xrmData= SmartModModelHelper().getJSONStrXRM()

        // allow network access on the main thread
        val threadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(threadPolicy)

        // Reading the property runs the whole parse and may already have started the main view
        // before the when below runs.
        val response = xrmResponse
        response.trim { it <= ' ' }
        // For "continue", the pass functions have already started the main view. When xrmData is
        // null, no view is started and this screen just closes. "NoProcess" only shows the message
        // and stays here.
        when (response) {
            "NoProcess" -> Toast.makeText(this@XrmDataDisplay, "System is experiencing issues processing request.", Toast.LENGTH_LONG).show()
            "NoData" -> {
                Toast.makeText(this@XrmDataDisplay, "Did not find any experience rating data for policy $policy", Toast.LENGTH_LONG).show()
                onBackPressed()
            }
            "InvalidData" -> {
                Toast.makeText(this@XrmDataDisplay, "Retrieved data invalid.", Toast.LENGTH_LONG).show()
                onBackPressed()
            }
            "continue" -> finish()
        }
    }

    /**
     * Each read of this getter re-parses xrmData and, for a known version, starts the main view. It
     * returns "continue" when xrmData is null, "NoData" for the not-found text, "InvalidData" for an
     * unlisted or non-numeric version, and "NoProcess" when a key or the first element is missing.
     */
    private val xrmResponse: String
        get(){
            if (xrmData!=null){
                try{
                    // On an empty array, getJSONObject(0) throws JSONException, which the getter
                    // turns into "NoProcess".
                    val xrmRecord = xrmData!!.getJSONObject(0)
                    versionIn = xrmRecord.getString(TAG_VERSION)
                    // Trimmed before the comparison, so not-found text with spaces or control
                    // characters around it still matches.
                    versionIn = versionIn!!.trim { it <= ' ' }
                    if (versionIn == "No XRM Data found") {
                        return "NoData"
                    }
                    // Text such as "1a" makes toInt throw NumberFormatException, which the getter
                    // turns into "InvalidData". The helper receives the parsed version before any
                    // branch runs, so an unlisted value such as 25 is still passed to it.
                    version = versionIn!!.toInt()
                    SmartModModelHelper().setNewVersionDisplay(version)
                    if (version == 1) {
                        // If any key is absent, getString throws JSONException before the pass
                        // call, so no view is started and the result is "NoProcess".
                        entry1 = xrmRecord.getString(TAG_ENTRYA)
                        entry2 = xrmRecord.getString(TAG_ENTRYB)
                        entry3 = xrmRecord.getString(TAG_ENTRYC)
                        entry4 = xrmRecord.getString(TAG_ENTRYD)
                        entry5 = xrmRecord.getString(TAG_ENTRYE)
                        entry6 = xrmRecord.getString(TAG_ENTRYF)
                        entry7 = xrmRecord.getString(TAG_ENTRYG)
                        entry8 = xrmRecord.getString(TAG_ENTRYH)
                        entry9 = xrmRecord.getString(TAG_ENTRYI)
                        mod = xrmRecord.getString(TAG_MOD)
                        // For policy "123" and year "19", the name is "123_19".
                        fileName = "${policy}_$year"
                        pass9InputToMain(entry1, entry2, entry3, entry4, entry5,
                                entry6, entry7, entry8, entry9, fileName!!, mod)
                        return "continue"
                    } else if (version == 21 || version == 22) {
                        entry1 = xrmRecord.getString(TAG_ENTRYA)
                        entry2 = xrmRecord.getString(TAG_ENTRYB)
                        entry3 = xrmRecord.getString(TAG_ENTRYC)
                        entry4 = xrmRecord.getString(TAG_ENTRYD)
                        entry5 = xrmRecord.getString(TAG_ENTRYE)
                        mod = xrmRecord.getString(TAG_MOD)
                        fileName = "${policy}_$year"
                        pass5InputToMain(entry1, entry2, entry3, entry4, entry5,
                                fileName!!, mod)
                        return "continue"
                    } else if (30 <= version && 40 >= version || version == 41 || version == 51) {
                        entry1 = xrmRecord.getString(TAG_ENTRYA)
                        entry2 = xrmRecord.getString(TAG_ENTRYB)
                        entry3 = xrmRecord.getString(TAG_ENTRYC)
                        entry4 = xrmRecord.getString(TAG_ENTRYD)
                        entry5 = xrmRecord.getString(TAG_ENTRYE)
                        entry6 = xrmRecord.getString(TAG_ENTRYF)
                        mod = xrmRecord.getString(TAG_MOD)
                        fileName = "${policy}_$year"
                        pass6InputToMain(entry1, entry2, entry3, entry4, entry5, entry6, fileName!!, mod)
                        return "continue"
                    } else {
                        return "InvalidData"
                    }
                } catch (e: JSONException) {
                    // The stack trace goes to standard error, and only the status string reaches
                    // onCreate.
                    e.printStackTrace()
                    return "NoProcess"
                } catch (e: NumberFormatException) {
                    return "InvalidData"
                }
            }
            return "continue"
        }

    /**
     * Builds the main view intent for version 1 records. All three pass functions share the same
     * steps: set the helper flags, choose the activity from viewPortraitFlag360dp, add the entries
     * plus fileName, mod and the caller details, then start the activity and finish.
     */
    private fun pass9InputToMain(entry1: String?, entry2: String?, entry3: String?, entry4: String?,
                                 entry5: String?, entry6: String?, entry7: String?, entry8: String?,
                                 entry9: String?, fileName: String, mod: String?){

        SmartModModelHelper().setNewDataFlag(false)
        SmartModModelHelper().setIfImported(true)

        var mainViewIntent = Intent(this, MainViewLand::class.java)
        if(viewPortraitFlag360dp){
            mainViewIntent = Intent(this, MainView::class.java)
        }
        mainViewIntent.putExtra("Entry1", entry1)
        mainViewIntent.putExtra("Entry2", entry2)
        mainViewIntent.putExtra("Entry3", entry3)
        mainViewIntent.putExtra("Entry4", entry4)
        mainViewIntent.putExtra("Entry5", entry5)
        mainViewIntent.putExtra("Entry6", entry6)
        mainViewIntent.putExtra("Entry7", entry7)
        mainViewIntent.putExtra("Entry8", entry8)
        mainViewIntent.putExtra("Entry9", entry9)

        mainViewIntent.putExtra("filename", fileName)
        // This extra is always sent empty from this screen.
        mainViewIntent.putExtra("limited", "")
        mainViewIntent.putExtra(TAG_MOD, mod)

        mainViewIntent.putExtra("agentCode",agentCode)
        mainViewIntent.putExtra("dept", dept)
        mainViewIntent.putExtra("selectedName",  agencyName)

        // With CLEAR_TOP, if an instance of the target activity already exists in the task, the
        // activities above it are removed instead of stacking a new copy on top.
        mainViewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        mainViewIntent.putExtra("EXIT", true)
        startActivity(mainViewIntent)
        // Finishing here means that pressing back from the main view does not return to this
        // screen.
        finish()
    }

    /**
     * Used for versions 21 and 22, which carry five entries.
     */
    private fun pass5InputToMain(entry1: String?, entry2: String?, entry3: String?, entry4: String?,
                                 entry5: String?, fileName: String, mod: String?){

        SmartModModelHelper().setNewDataFlag(false)
        SmartModModelHelper().setIfImported(true)
        var mainViewIntent = Intent(this, MainViewLand::class.java)
        if(viewPortraitFlag360dp){
            mainViewIntent = Intent(this, MainView::class.java)
        }
        mainViewIntent.putExtra("Entry1", entry1)
        mainViewIntent.putExtra("Entry2", entry2)
        mainViewIntent.putExtra("Entry3", entry3)
        mainViewIntent.putExtra("Entry4", entry4)
        mainViewIntent.putExtra("Entry5", entry5)

        mainViewIntent.putExtra("filename", fileName)
        mainViewIntent.putExtra("limited", "")
        mainViewIntent.putExtra(TAG_MOD, mod)

        mainViewIntent.putExtra("agentCode",agentCode)
        mainViewIntent.putExtra("dept", dept)
        mainViewIntent.putExtra("selectedName",  agencyName)

        mainViewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        mainViewIntent.putExtra("EXIT", true)
        startActivity(mainViewIntent)
        finish()
    }

    /**
     * Used for versions 30 through 41 and 51, which carry six entries.
     */
    private fun pass6InputToMain(entry1: String?, entry2: String?, entry3: String?, entry4: String?,
                                 entry5: String?, entry6: String?, fileName: String, mod: String?){

        SmartModModelHelper().setNewDataFlag(false)
        SmartModModelHelper().setIfImported(true)
        var mainViewIntent = Intent(this, MainViewLand::class.java)
        if(viewPortraitFlag360dp){
            mainViewIntent = Intent(this, MainView::class.java)
        }
        mainViewIntent.putExtra("Entry1", entry1)
        mainViewIntent.putExtra("Entry2", entry2)
        mainViewIntent.putExtra("Entry3", entry3)
        mainViewIntent.putExtra("Entry4", entry4)
        mainViewIntent.putExtra("Entry5", entry5)
        mainViewIntent.putExtra("Entry6", entry6)

        mainViewIntent.putExtra("filename", fileName)
        mainViewIntent.putExtra("limited", "")
        mainViewIntent.putExtra(TAG_MOD, mod)

        mainViewIntent.putExtra("agentCode",agentCode)
        mainViewIntent.putExtra("dept", dept)
        mainViewIntent.putExtra("selectedName",  agencyName)

        mainViewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        mainViewIntent.putExtra("EXIT", true)
        startActivity(mainViewIntent)
        finish()
    }
    /**
     * onCreate also calls this for the "NoData" and "InvalidData" results. The action bar must
     * exist, otherwise the two calls below throw.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        supportActionBar!!.setHomeButtonEnabled(false) // disable the button
        supportActionBar!!.setDisplayHomeAsUpEnabled(false) // remove the left caret
        // Policy retrieval receives dept, agentCode and the agency name, and it gets account under
        // the key "selectedAccount". Policy, year and state are not passed back.
        val policyListIntent = Intent(this@XrmDataDisplay, PolicyDataRetrieval::class.java)

        policyListIntent.putExtra("dept", dept)
        policyListIntent.putExtra("agentCode", agentCode)
        policyListIntent.putExtra("selectedName", agencyName)
        policyListIntent.putExtra("selectedAccount", account)
        startActivity(policyListIntent)
        finish()
    }
    /**
     * These are the JSON keys read from the first record of xrmData. TAG_MOD also serves as the
     * intent extra key for mod.
     */
    companion object {
        const val TAG_ENTRYA = "entryA"
        const val TAG_ENTRYB = "entryB"
        const val TAG_ENTRYC = "entryC"
        const val TAG_ENTRYD = "entryD"
        const val TAG_ENTRYE = "entryE"
        const val TAG_ENTRYF = "entryF"
        const val TAG_ENTRYG = "entryG"
        const val TAG_ENTRYH = "entryH"
        const val TAG_ENTRYI = "entryI"

        const val TAG_VERSION = "version"
        const val TAG_MOD = "mod"
    }
}
