/*
 * Shows an agency's accounts from a JSON array in a single-choice list, lets the user search it by
 * name or account text, and passes a tapped account to RetrievePolicyInfo. onCreate reads screen
 * flags and intent extras, installs a process-wide cookie manager and loads the JSON. It then
 * posts getResponse to the UI thread, which fills osList and the adapter. findInList depends on
 * that list and on element 0 of the array being the agency header, so data index k is list row k -
 * 1. Back and Up both return to MainView or MainViewLand, chosen by viewPortraitFlag360dp.
 */
package emc.modassist.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import emc.modassist.R
import emc.modassist.helpers.RetrievePolicyInfo
import emc.modassist.helpers.SmartModModelHelper

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

class AccountListDisplay : AppCompatActivity() {
    private lateinit var list: ListView
    private lateinit var adapter: ListAdapter
    internal var passedExtras: Bundle? = null
    private var selectedAccount: String? = null
    private var keyboardUp = false
    private var context: Activity? = null
    private var newVersionDisplay = 1
    var toolbar: Toolbar? = null
    var actionBar: ActionBar? = null
    /**
     * Lowercased text of the last search, compared against new input to decide whether to resume
     * or restart.
     */
    private var savedParms: String? = null
    /**
     * Next data index findInList examines; 1 skips the header at index 0.
     */
    private var searchResumeIndex: Int = 0
    /**
     * Element 0 holds the agency name; elements 1 onward are account rows with account and name
     * keys.
     */
    var data: JSONArray? = null
    private var selectedName: String = ""
    private var viewPortraitFlag = false
    var viewPortraitFlag360dp = false
    var viewHeightIsLong = false
    private var viewIs7InchFlag600dp = false
    private var viewIs10InchFlag800dp = false
    private lateinit var cookieMan: CookieManager
    private var agentCode: String? = null
    var dept: String = ""
    /**
     * One map per account row in data order, backing the adapter, so a list position indexes
     * straight into it.
     */
    private var osList = ArrayList<HashMap<String,String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flags are read by position, so indices 0 to 4 here must stay in the order
        // getScreenSizes returns them.
        val screenSizes = SmartModModelHelper().getScreenSizes()
        viewPortraitFlag = screenSizes[0]
        viewPortraitFlag360dp = screenSizes[1]
        viewHeightIsLong = screenSizes[2]
        viewIs7InchFlag600dp = screenSizes[3]
        viewIs10InchFlag800dp = screenSizes[4]
        newVersionDisplay = SmartModModelHelper().getNewVersionDisplay()
        setContentView(R.layout.account_info_display)
        context = this
        // CookieHandler.setDefault replaces the JVM-wide default, so every later HttpURLConnection
        // in the process uses this accept-all manager, not just this screen.
        cookieMan = CookieManager()
        cookieMan.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieMan)
        toolbar = findViewById(R.id.toolbar_layout)
        // setSupportActionBar must run first; the !! calls below depend on supportActionBar being
        // set by it.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar?.setLogo(R.drawable.ic_launcher)
        }
        keyboardUp = false
        passedExtras = intent.extras
        // The 360dp flag locks portrait. Otherwise a portrait configuration is forced to
        // landscape, square goes to reverse landscape, and any other orientation is left as is.
        if (viewPortraitFlag360dp) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else
                if (resources.configuration.orientation == Configuration.ORIENTATION_SQUARE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
        // agentCode and dept are required. With no extras the !! throws, and a missing or
        // non-String value fails the cast, both before the layout is filled.
        agentCode = passedExtras!!.get("agentCode") as String
        dept = passedExtras!!.get("dept") as String

        // If this returns null, getResponse reports NoData and the screen backs out.
        data = SmartModModelHelper().getJSONStr()
        val searchButton:ImageButton =  findViewById(R.id.searchIcon1)
        // The keyboard is hidden first so the highlighted row is not covered.
        searchButton.setOnClickListener {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, 0)
            searchList()
        }
        // The thread only posts back to the UI thread, so getResponse and findInList run on the
        // main thread after onCreate returns.
        object : Thread() {
            override fun run() {
                runOnUiThread {
                    val resp = getResponse().lowercase(Locale.getDefault())
                    // Lowercasing makes the match case-insensitive, so the NoData returned below
                    // reaches the nodata branch and leaves the screen.
                    when (resp) {
                        "nodata" -> onBackPressed()
                        "continue" -> doNothing()
                        "nologin" -> doNothing()
                        "noconnection" -> {
                            Toast.makeText(this@AccountListDisplay, "Network issues. Please try again later.", Toast.LENGTH_LONG).show()
                            onBackPressed()
                        }
                    }
                    // selectedName and call are optional. A missing one makes the cast throw,
                    // which is swallowed and skips the initial highlight. When call > 0, the
                    // passed name is searched for as if typed.
                    try {
                        selectedName = passedExtras!!.get("selectedName") as String
                        val call = passedExtras!!.get("call") as Int
                        if (call > 0) {
                            findInList(selectedName)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }.start()   // kick off the thread
    }

    /**
     * Shows the header name from element 0, then copies elements 1 to length - 1 into osList and
     * binds the adapter. Returns continue on success and NoData on a null array or any
     * JSONException. osList is never cleared, so calling this twice would list every account
     * twice.
     */
    internal fun getResponse():String {
        if (data != null) {
            try {
                val agencyName = data?.getJSONObject(0)?.getString(TAG_NAME)
                val nameHeader:TextView = findViewById(R.id.agencyName)
                nameHeader.text = "Agency: $agencyName"

                // For a 4-element array this iterates 1..3, giving three rows. For a 1-element
                // array the range 1..0 is empty, so only the header shows.
                for (i in 1..(this.data?.length()?.minus(1) ?: 0)) {
                    val accountRow = this.data?.getJSONObject(i)
                    val account = accountRow!!.getString(TAG_ACCOUNT)
                    val name = accountRow.getString(TAG_NAME)
                    val map = HashMap<String, String>()
                    map[TAG_ACCOUNT] = account
                    map[TAG_NAME] = name
                    osList.add(map)
                }
                list = findViewById(R.id.listView)
                list.choiceMode = ListView.CHOICE_MODE_SINGLE
                adapter = SimpleAdapter(this@AccountListDisplay, osList,
                    R.layout.list_v, arrayOf(TAG_ACCOUNT, TAG_NAME), intArrayOf(R.id.account, R.id.name)
                )
                // Called from the UI thread in onCreate, so this block runs immediately rather
                // than being queued.
                runOnUiThread {
                    list.adapter = adapter
                    // position maps directly to osList because the adapter was built from that
                    // same list.
                    list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        selectedAccount = osList[position][TAG_ACCOUNT]
                        selectedName = osList[position][TAG_NAME]!!
                        val info = RetrievePolicyInfo()
                        info.run(context = this@AccountListDisplay, selectedAccount = selectedAccount!!, selectedName = selectedName)
                    }

                }
                return "continue"
            } catch (e: JSONException) {
                Log.e("debugs", "No Data Exception = ${e.message}")
                e.printStackTrace()
            }
            return "NoData"
        }
        return "NoData"
    }

    /**
     * Up clears the home affordances, returns to the matching main view with CLEAR_TOP and an EXIT
     * extra, and finishes this activity. Only home reaches super; other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                supportActionBar!!.setHomeButtonEnabled(false)
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                if (viewPortraitFlag360dp) {
                    val goBack = Intent(this@AccountListDisplay, MainView::class.java)
                    goBack.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    goBack.putExtra("EXIT", true)
                    startActivityForResult(goBack, 0)
                    finish()
                } else {
                    val goBack = Intent(this@AccountListDisplay, MainViewLand::class.java)
                    goBack.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    goBack.putExtra("EXIT", true)
                    startActivityForResult(goBack, 0)
                    finish()
                }
            }
            else -> return false
        }
        return super.onOptionsItemSelected(item)
    }

    private fun searchList() {
        val inputVal:EditText = findViewById(R.id.searchInput)
        val inputString = inputVal.text.toString()
        // Trimming every char at or below a space also treats control characters as blank input.
        if (inputString.trim { it <= ' ' }.isEmpty()){
            Toast.makeText(this, "Enter search parameters", Toast.LENGTH_LONG).show()
        } else {
            findInList(inputVal.text.toString())
        }
    }

    /**
     * Case-insensitive substring search in the default locale. Each row's name is tested first,
     * then its account number, and the first hit from searchResumeIndex onward is checked and
     * scrolled to.
     */
    internal fun findInList(parms: String) {
        try {
            val searchText = parms.lowercase(Locale.getDefault())
            // savedParms and searchResumeIndex remember the last search; repeating the same text,
            // ignoring case, resumes at searchResumeIndex, and new text restarts at 1, past the
            // agency header.
            if (savedParms != null) {
                if (searchText != savedParms) {
                    savedParms = searchText
                    searchResumeIndex = 1
                }
            } else {
                savedParms = searchText
                searchResumeIndex = 1
            }
            // resume searching after the previous hit for the same text
            var k = searchResumeIndex
            // The loop runs through k == length so that one extra pass can show the toast.
            // Example: length 5 and resume 1 with a hit at k = 3 checks row 2, stores 4, and ends
            // at k = 6. The same text again with no hit at 4 reaches k = 5, toasts and resets to
            // 1.
            while (k <= data?.length()!!) {
                if (k < data?.length()!!) {
                    val jsonObj = data?.getJSONObject(k)
                    val cName = jsonObj!!.getString(TAG_NAME)
                    val cAcct = jsonObj.getString(TAG_ACCOUNT)
                    val nameLower = cName.lowercase(Locale.getDefault())
                    val accountLower = cAcct.lowercase(Locale.getDefault())
                    if (nameLower.contains(searchText)) {
                        // The list omits the header, so data index k is list position k - 1.
                        list.setItemChecked(k - 1, true)
                        // setSelection scrolls the matched row into view; setItemChecked marks it
                        // under CHOICE_MODE_SINGLE.
                        list.isSelected = true
                        list.setSelection(k - 1)
                        // On a match k is pushed to length and then incremented past it, which
                        // ends the loop without the toast. The next search resumes after the hit.
                        k += 1
                        searchResumeIndex = k
                        k = data?.length()!!
                    } else
                        if (accountLower.contains(searchText)) {
                            list.setItemChecked(k - 1, true)
                            list.isSelected = true
                            list.setSelection(k - 1)
                            k += 1
                            searchResumeIndex = k
                            k = data?.length()!!
                        }
                } else
                    if (k == data?.length()!!) {
                        Toast.makeText(this, "No more finds", Toast.LENGTH_LONG).show()
                        // The next search starts again from the top, past the agency header.
                        searchResumeIndex = 1
                    }
                k++
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same exit as Up, but uses startActivity. getResponse's nodata and noconnection branches also
     * call this to leave when there is nothing to show.
     */
    override fun onBackPressed() {
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        if (viewPortraitFlag360dp) {
            val goBack = Intent(this@AccountListDisplay, MainView::class.java)
            goBack.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            goBack.putExtra("EXIT", true)
            startActivity(goBack)
            finish()
        } else {
            val goBack = Intent(this@AccountListDisplay, MainViewLand::class.java)
            goBack.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            goBack.putExtra("EXIT", true)
            startActivity(goBack)
            finish()
        }
    }

    companion object {
        // JSON Node names
        const val TAG_DATA2 = "policies"
        /**
         * TAG_ACCOUNT and TAG_NAME serve as JSON keys, osList map keys and SimpleAdapter
         * from-keys, so they must match the fields in the array.
         */
        const val TAG_ACCOUNT = "account"
        const val TAG_NAME = "name"
        const val TAG_POLICY = "policy"

        /**
         * Explicit no-op for the when branches that need no action.
         */
        internal fun doNothing() {
        }
    }
}
