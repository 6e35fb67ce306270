package emc.modassist.ui

import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.helpers.SmartModModelHelper

import org.json.JSONArray
import org.json.JSONException

/**
 * Reads the first XRM record from SmartModModelHelper, sends its entries to the main view
 * according to the record's version, or returns to PolicyDataRetrieval with a message when there
 * is no usable data.
 */
class XrmDataDisplay: AppCompatActivity() {

    private lateinit var dept: String
    private lateinit var policy: String
    private lateinit var agentCode: String
    private lateinit var year: String
    private lateinit var state: String
    private lateinit var account: String
    private var agencyName:String? = null

    private var version = 0
    private var data4: JSONArray? = null

    private var versionIn: String? = null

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
    var viewPortraitFlag360dp = false //false landscape/ true - portrait

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent= intent

        val extras = intent.extras
        viewPortraitFlag360dp = SmartModModelHelper().getScreenSizes()[1]
        // extras!! throws if the activity was started without extras. Each as String cast throws
        // if its key is absent or not a String. selectedName alone may be null.
        dept=extras!!.get("dept") as String
        policy=extras.get("policy") as String
        year=extras.get("year") as String
        state=extras.get("state") as String
        agentCode=extras.get("agentCode")as String
        account=extras.get("account")as String
        agencyName=extras.getString("selectedName")
        data4= SmartModModelHelper().getJSONStrXRM()

        // allow network access on the main thread
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // This must run after the extras are assigned, because the getter and the pass functions
        // read those lateinit fields.
        val response = response3
        response.trim { it <= ' ' }
        // For "continue", the pass functions have already started the main view. When data4 is
        // null, no view is started and this screen just closes. "NoProcess" only shows the message
        // and stays here.
        when (response) {
            "NoProcess" -> Toast.makeText(this@XrmDataDisplay, "System is experiencing issues processing request.", Toast.LENGTH_LONG).show()
            "NoData" -> {
                // this.policy is required here because the local val policy above holds the
                // StrictMode policy and shadows the field.
                Toast.makeText(this@XrmDataDisplay, "Did not find any experience rating data for policy ${this.policy}", Toast.LENGTH_LONG).show()
                // onBackPressed is overridden to open PolicyDataRetrieval, so this returns there
                // with dept, agentCode and selectedName.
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
     * Each read of this getter re-parses data4 and, for a known version, starts the main view. It
     * returns "continue" when data4 is null, "NoData" for the not-found text, "InvalidData" for an
     * unlisted or non-numeric version, and "NoProcess" when a key or the first element is missing.
     */
    private val response3: String
        get(){
            if (data4!=null){
                try{
                    val jObj3 = data4!!.getJSONObject(0)
                    versionIn = jObj3.getString(TAG_VERSION)
                    versionIn = versionIn!!.trim { it <= ' ' }
                    if (versionIn == "No XRM Data found") {
                        return "NoData"
                    }
                    version = versionIn!!.toInt()
                    SmartModModelHelper().setNewVersionDisplay(version)
                    // Version 1 carries nine entries, A to I.
                    if (version == 1) {
                        entry1 = jObj3.getString(TAG_ENTRYA)
                        entry2 = jObj3.getString(TAG_ENTRYB)
                        entry3 = jObj3.getString(TAG_ENTRYC)
                        entry4 = jObj3.getString(TAG_ENTRYD)
                        entry5 = jObj3.getString(TAG_ENTRYE)
                        entry6 = jObj3.getString(TAG_ENTRYF)
                        entry7 = jObj3.getString(TAG_ENTRYG)
                        entry8 = jObj3.getString(TAG_ENTRYH)
                        entry9 = jObj3.getString(TAG_ENTRYI)
                        mod = jObj3.getString(TAG_MOD)
                        // Uses the policy and year fields, so policy "A1" and year "22" give
                        // "A1_22".
                        fileName = "${policy}_$year"
                        pass9InputToMain(entry1, entry2, entry3, entry4, entry5,
                                entry6, entry7, entry8, entry9, fileName!!, mod)
                        return "continue"
                    } else if (version == 21 || version == 22) {
                        entry1 = jObj3.getString(TAG_ENTRYA)
                        entry2 = jObj3.getString(TAG_ENTRYB)
                        entry3 = jObj3.getString(TAG_ENTRYC)
                        entry4 = jObj3.getString(TAG_ENTRYD)
                        entry5 = jObj3.getString(TAG_ENTRYE)
                        mod = jObj3.getString(TAG_MOD)
                        fileName = "${policy}_$year"
                        pass5InputToMain(entry1, entry2, entry3, entry4, entry5,
                                fileName!!, mod)
                        return "continue"
                    } else if (30 <= version && 40 >= version || version == 41 || version == 51) {
                        entry1 = jObj3.getString(TAG_ENTRYA)
                        entry2 = jObj3.getString(TAG_ENTRYB)
                        entry3 = jObj3.getString(TAG_ENTRYC)
                        entry4 = jObj3.getString(TAG_ENTRYD)
                        entry5 = jObj3.getString(TAG_ENTRYE)
                        entry6 = jObj3.getString(TAG_ENTRYF)
                        mod = jObj3.getString(TAG_MOD)
                        fileName = "${policy}_$year"
                        pass6InputToMain(entry1, entry2, entry3, entry4, entry5, entry6, fileName!!, mod)
                        return "continue"
                    } else {
                        return "InvalidData"
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return "NoProcess"
                } catch (e: NumberFormatException) {
                    return "InvalidData"
                }
            }
            return "continue"
        }

    private fun pass9InputToMain(entry1: String?, entry2: String?, entry3: String?, entry4: String?,
                                 entry5: String?, entry6: String?, entry7: String?, entry8: String?,
                                 entry9: String?, fileName: String, mod: String?){

        SmartModModelHelper().setNewDataFlag(false)
        SmartModModelHelper().setIfImported(true)

        // Landscape is the default, and portrait is used only when screenSizes[1] is true.
        var intent2 = Intent(this, MainViewLand::class.java)
        if(viewPortraitFlag360dp){
            intent2 = Intent(this, MainView::class.java)
        }
        intent2.putExtra("Entry1", entry1)
        intent2.putExtra("Entry2", entry2)
        intent2.putExtra("Entry3", entry3)
        intent2.putExtra("Entry4", entry4)
        intent2.putExtra("Entry5", entry5)
        intent2.putExtra("Entry6", entry6)
        intent2.putExtra("Entry7", entry7)
        intent2.putExtra("Entry8", entry8)
        intent2.putExtra("Entry9", entry9)

        intent2.putExtra("filename", fileName)
        intent2.putExtra("limited", "")
        // TAG_MOD doubles as the extra key, so the JSON key and the extra name stay the same.
        intent2.putExtra(TAG_MOD, mod)

        intent2.putExtra("agentCode",agentCode)
        intent2.putExtra("dept", dept)
        intent2.putExtra("selectedName",  agencyName)

        // If the target activity is already in the task, the activities above it are cleared
        // instead of another copy being stacked.
        intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent2.putExtra("EXIT", true)
        startActivity(intent2)
        // Finishing keeps this screen out of the back stack behind the main view.
        finish()
    }

    private fun pass5InputToMain(entry1: String?, entry2: String?, entry3: String?, entry4: String?,
                                 entry5: String?, fileName: String, mod: String?){

        SmartModModelHelper().setNewDataFlag(false)
        SmartModModelHelper().setIfImported(true)
        var intent2 = Intent(this, MainViewLand::class.java)
        if(viewPortraitFlag360dp){
            intent2 = Intent(this, MainView::class.java)
        }
        intent2.putExtra("Entry1", entry1)
        intent2.putExtra("Entry2", entry2)
        intent2.putExtra("Entry3", entry3)
        intent2.putExtra("Entry4", entry4)
        intent2.putExtra("Entry5", entry5)

        intent2.putExtra("filename", fileName)
        intent2.putExtra("limited", "")
        intent2.putExtra(TAG_MOD, mod)

        intent2.putExtra("agentCode",agentCode)
        intent2.putExtra("dept", dept)
        intent2.putExtra("selectedName",  agencyName)

        intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent2.putExtra("EXIT", true)
        startActivity(intent2)
        finish()
    }

    private fun pass6InputToMain(entry1: String?, entry2: String?, entry3: String?, entry4: String?,
                                 entry5: String?, entry6: String?, fileName: String, mod: String?){

        SmartModModelHelper().setNewDataFlag(false)
        SmartModModelHelper().setIfImported(true)
        var intent2 = Intent(this, MainViewLand::class.java)
        if(viewPortraitFlag360dp){
            intent2 = Intent(this, MainView::class.java)
        }
        intent2.putExtra("Entry1", entry1)
        intent2.putExtra("Entry2", entry2)
        intent2.putExtra("Entry3", entry3)
        intent2.putExtra("Entry4", entry4)
        intent2.putExtra("Entry5", entry5)
        intent2.putExtra("Entry6", entry6)

        intent2.putExtra("filename", fileName)
        intent2.putExtra("limited", "")
        intent2.putExtra(TAG_MOD, mod)

        intent2.putExtra("agentCode",agentCode)
        intent2.putExtra("dept", dept)
        intent2.putExtra("selectedName",  agencyName)

        intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent2.putExtra("EXIT", true)
        startActivity(intent2)
        finish()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Requires an action bar, since !! throws when there is none.
        supportActionBar!!.setHomeButtonEnabled(false) // disable the button
        supportActionBar!!.setDisplayHomeAsUpEnabled(false) // remove the left caret
        val intent3 = Intent(this@XrmDataDisplay, PolicyDataRetrieval::class.java)

        intent3.putExtra("dept", dept)
        intent3.putExtra("agentCode", agentCode)
        intent3.putExtra("selectedName", agencyName)
        intent3.putExtra("selectedAccount", account)
        startActivity(intent3)
        finish()
    }
    /**
     * JSON keys read from the XRM record.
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
