package emc.modassist.ui

import android.os.Bundle
import android.os.StrictMode
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import emc.modassist.R
import emc.modassist.helpers.RetrieveXRMData
import emc.modassist.helpers.SmartModModelHelper
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException

class PolicyDataRetrieval: AppCompatActivity() {

    companion object {
        const val TAG_POLICY = "policy"
        const val TAG_YEAR = "year"
        const val TAG_STATE = "state"
    }

    private lateinit var cookieMan: CookieManager
    private var selectedPolicy: String? = null
    var toolbar: Toolbar? = null
    private var policyData: JSONArray? = null
    private var selectedYear: String? = null
    private var selectedState: String? = null
    private var viewPortraitFlag360dp = false
    private lateinit var jsnStrPolicy: JSONArray
    var actionBar: ActionBar? = null
    private var keyboardUp = false
    private lateinit var dept: String
    private lateinit var agentCode: String
    internal lateinit var selectedAccount: String
    private lateinit var selectedName: String

    private var policyRows = ArrayList<HashMap<String,String>>()

    private lateinit var adapter: ListAdapter
    private lateinit var policyListView: ListView
    private lateinit var insuredNameText: TextView

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get Screen Sizes Being used
        viewPortraitFlag360dp = SmartModModelHelper().getScreenSizes()[1]

        // Get Policy Account JSON String
        jsnStrPolicy = SmartModModelHelper().getJSONStrPolicy()

        // Getting the extra bundle from intent
        val bundleExtras = intent.extras

        if (viewPortraitFlag360dp) {
            // Call Content View that was created - 360dp
            setContentView(R.layout.policy_lista)
        } else {
            // Call Content View that was created - 320dp
            setContentView(R.layout.policy_listb)
        }

        // Retrieve information passed in the bundle from a previous activity
        dept = bundleExtras!!["dept"] as String
        // Each extra must be present as a String. A missing key or a missing extras bundle throws
        // here and the screen never opens.
        agentCode = bundleExtras["agentCode"] as String
        selectedAccount = bundleExtras["selectedAccount"] as String
        selectedName = bundleExtras["selectedName"] as String

        // Allow network access on the main thread
        val builder = StrictMode.ThreadPolicy.Builder()
        // This policy stays in force on the main thread after this activity closes, not only while
        // this screen is shown.
        StrictMode.setThreadPolicy(builder.permitAll().build())
        policyData = jsnStrPolicy

        keyboardUp = false

        // Save cookies for later use
        cookieMan = CookieManager()
        // This installs a process-wide default cookie store for java.net connections. Each
        // onCreate replaces it with an empty one, so earlier cookies are no longer used by
        // default.
        cookieMan.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(cookieMan)

        /* Initialize toolbar */
        toolbar = findViewById(R.id.toolbar_layout)

        // Render the toolbar
        if (toolbar != null) {

            // Sets the Toolbar to act as the ActionBar for this Activity window.
            // Make sure the toolbar exists in the activity and is not null
            setSupportActionBar(toolbar)

            // Get a support ActionBar corresponding to this toolbar
            supportActionBar!!.setDisplayShowHomeEnabled(true)

            // Enable the Up button
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Get support actionbar
        actionBar = supportActionBar

        // Add logo to toolbar
        if (actionBar != null) {
            actionBar!!.setLogo(R.drawable.ic_launcher)
        }

        // Load the data, then handle the result on the UI thread
        val loadThread = Thread {
            // The worker thread posts straight back to the UI thread, so the getter below,
            // including findViewById and the adapter setup, always runs on the main thread.
            runOnUiThread {
                // Each read of response re-parses policyData and appends every row to policyRows
                // again, so it is read only once here.
                val resp = response

                // go ahead and load the list or go back to the previous activity
                if (resp != null) {
                    // A null policyData gives "NoData", so the user gets a toast and is sent back. An
                    // empty array still gives "continue" and shows an empty list.
                    when (resp) {
                        "continue" -> {
                        }
                        "NoLogin" -> {
                            Toast.makeText(this@PolicyDataRetrieval, "Network issues. Please try again later.", Toast.LENGTH_LONG).show()
                        }
                        "NoConnection" -> {
                            Toast.makeText(this@PolicyDataRetrieval, "Network issues. Please try again later.", Toast.LENGTH_LONG).show()
                            onBackPressed()
                        }
                        "NoData" -> {

                            // Provide a toast
                            Toast.makeText(this@PolicyDataRetrieval, "Did not find any Workers Comp Policies for account $selectedAccount", Toast.LENGTH_LONG).show()

                            // Return to previous page
                            onBackPressed()
                        }
                        "error" -> {
                            Toast.makeText(this@PolicyDataRetrieval, "Retrieved data invalid.", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }

        // Start thread
        loadThread.start()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Get the current ID
        val id = item.itemId

        if (id == android.R.id.home) {

            // Go back to the previous activity
            onBackPressed()
        }

        // The method returns false for every item, the home item included.
        return false
    }

    public override fun onBackPressed() {

        super.onBackPressed()

        // The support action bar is set only when the toolbar was found, so this same check guards
        // the !! calls.
        if (toolbar != null) {

            // Disable the Up button
            supportActionBar!!.setHomeButtonEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
    }

    // Retrieve data
    internal val response: String?
        get() {

            if (policyData != null) {
                try {

                    // Looping though All Json obj
                    for (i in 0 until policyData!!.length()) {

                        // Creating a JSON Obj
                        val j = policyData!!.getJSONObject(i)

                        // Read each child node
                        val year = j.getString(TAG_YEAR)
                        // getString throws when a key is missing or null. That aborts the whole
                        // loop and returns "error", but rows already added stay in policyRows.
                        val policy = j.getString(TAG_POLICY)
                        val state = j.getString(TAG_STATE)

                        // HashMap for ListView
                        val hm = HashMap<String, String>()
                        hm[TAG_POLICY] = policy
                        hm[TAG_YEAR] = year
                        hm[TAG_STATE] = state

                        // Add the row to the list
                        policyRows.add(hm)
                    }

                    // Get Attached Views for data
                    insuredNameText = findViewById(R.id.insuredName)
                    policyListView = findViewById(R.id.listView2)

                    // adapter for list - 320dp
                    adapter = SimpleAdapter(this@PolicyDataRetrieval, policyRows, R.layout.list_v2b, arrayOf(TAG_POLICY, TAG_YEAR, TAG_STATE), intArrayOf(R.id.policy, R.id.policyYear, R.id.policyState))

                    // Viewing Portrait Mode
                    if (viewPortraitFlag360dp) { // adapter for list - 360dp

                        // Adapter for list
                        adapter = SimpleAdapter(this@PolicyDataRetrieval, policyRows, R.layout.list_v2a, arrayOf(TAG_POLICY, TAG_YEAR, TAG_STATE), intArrayOf(R.id.policy, R.id.policyYear, R.id.policyState))
                    }


                    // This runs after the current UI message finishes, so the click listener below
                    // is attached before the adapter is.
                    runOnUiThread {
                        // Updating the List View
                        policyListView.adapter = adapter

                        // Setting header
                        insuredNameText.text = "Insured: $selectedName"
                    }

                    // see what data was selected
                    policyListView.onItemClickListener = object : AdapterView.OnItemClickListener {
                        // The position indexes policyRows directly, which holds only while the list
                        // has no header views.
                        override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {

                            // Saving the policy no
                            selectedPolicy = policyRows[position][TAG_POLICY]
                            selectedYear = policyRows[position][TAG_YEAR]
                            selectedState = policyRows[position][TAG_STATE]

                            // The three values read above come from getString, so they are never
                            // null here.
                            // Pass the selected policy on
                            RetrieveXRMData().run(this@PolicyDataRetrieval, selectedPolicy!!, selectedState!!, selectedYear!!, selectedAccount, selectedName)

                        }
                    }
                    // This is returned before the posted block above has set the adapter and the
                    // header text.
                    return "continue"
                } catch (e: JSONException) {
                    // Display Error
                    e.printStackTrace()
                    return "error"
                }
            }
            return "NoData"
        }
}
