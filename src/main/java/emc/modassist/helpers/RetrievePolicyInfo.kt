/*
 * Posts a request for the policies of one selected account and, when the first returned policy is
 * usable, stores the "policies" array and opens the policy list screen. run reads session and
 * agent values from SmartModModelHelper, builds the form body, writes it and parses the whole
 * response that readStream collects. Failures go through jsonError, which shows a toast and then
 * navigates: code 1 back to the account list, codes 2 and 3 to the main screen, with code 3 also
 * clearing the login. Write failures are not ignored here, and the response is not scanned for
 * marker lines.
 */
package emc.modassist.helpers

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.BuildConfig

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * State is kept in lateinit fields so run can pass dept and agentCode on to displayPolicyList.
 */
class RetrievePolicyInfo : AppCompatActivity() {

    private lateinit var agentCode: String
    private lateinit var agentUserId: String
    private lateinit var agentPassWord: String
    private lateinit var dept: String
    /**
     * Assigned only after a response parses; read at the end only when myStatus is "continue",
     * which needs that assignment first.
     */
    private lateinit var policies: JSONArray

    private lateinit var newStoreCookie: String
    private lateinit var newUserType: String
    private lateinit var userAgent: String


    /**
     * Returns nothing: every path except a host mismatch ends either in displayPolicyList or in a
     * jsonError toast and navigation.
     */
    fun run(context: Activity, selectedAccount: String, selectedName: String) {


        agentCode = SmartModModelHelper().getNewAgentCode()
        newUserType = SmartModModelHelper().getUserType()
        userAgent = SmartModModelHelper().getUserAgent()

        var myStatus = "error"

        /////////////////////////////////////
        // Obtain Agent/Store Key Params
        /////////////////////////////////////
        try {
            // Agents on debug builds use the pre-production host
            var url = URL("https://www.insurer.example/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=2")
            // As in the account request, this comparison is case-sensitive while later user-type
            // checks ignore case.
            if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true) && SmartModModelHelper().getUserType() == "agent") {
                url = URL("https://203.0.113.10/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=2")
            }
            val host = url.host

            newStoreCookie = SmartModModelHelper().getNewStoreCookie()

            ////////////////////////////
            // Start Connection
            ////////////////////////////

            if (!host.equals("www.insurer.example", ignoreCase = true)) return
            // The host check comes before openConnection here, so a mismatch returns silently with
            // no connection and no message.
            val conn = url.openConnection() as HttpsURLConnection

            // Set Header/Request Properties if Internal User (Employee)
            if (newUserType.equals("employee", ignoreCase = true)) {
                // The session id sent here comes from the getNewStoreCookie call just above.
                conn.setRequestProperty("Cookie", "CISESSIONID=$newStoreCookie")
            }
            // Send User Agent String
            conn.setRequestProperty("User-Agent", userAgent)
            // Disable redirects
            conn.instanceFollowRedirects = false
            // This static setting turns off redirects for every HttpURLConnection created
            // afterwards in the process.
            HttpsURLConnection.setFollowRedirects(false)

            ////////////////////////////
            // Set Connection Properties
            ////////////////////////////
            conn.readTimeout = 10000 // milliseconds
            conn.connectTimeout = 15000 // milliseconds
            conn.useCaches = false
            conn.requestMethod = "POST"
            conn.doInput = true
            conn.doOutput = true

            // These are read for both user types, so dept and agentCode are set before any path
            // can reach displayPolicyList.
            dept = SmartModModelHelper().getNewAgentDept()
            agentCode = SmartModModelHelper().getNewAgentCode()
            agentUserId = SmartModModelHelper().getNewAgentUserId()
            agentPassWord = SmartModModelHelper().getNewAgentPassword()
            newStoreCookie = SmartModModelHelper().getNewStoreCookie()

            ////////////////////////////
            // Post Data Strings
            ////////////////////////////

            val builder = Uri.Builder()
            // Both branches send r1=agent and the selected account; non-agents omit userId, passWd
            // and dept.
            if (newUserType.equals("agent", ignoreCase = true)) {
                builder.appendQueryParameter("r1", "agent")
                    .appendQueryParameter("userId", agentUserId)
                    .appendQueryParameter("passWd", agentPassWord)
                    .appendQueryParameter("dept", dept)
                    .appendQueryParameter("fourthParam", agentCode)
                    .appendQueryParameter("session", newStoreCookie)
                    .appendQueryParameter("account", selectedAccount)

            } else {
                builder.appendQueryParameter("r1", "agent")
                    .appendQueryParameter("fourthParam", agentCode)
                    .appendQueryParameter("session", newStoreCookie)
                    .appendQueryParameter("account", selectedAccount)

            }

            // With account "12 3", the body ends in account=12%203, since Uri percent-encodes each
            // value.
            val query = builder.build()

            // Form-encoded post body
            val encodedParams = query.encodedQuery

            ////////////////////////////
            // Set Post Data String attempted to Write
            ////////////////////////////

            val os = conn.outputStream
            // An exception while writing is not caught locally and ends in the outer catch as code
            // 2.
            val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            // encodedQuery is non-null because both branches append parameters.
            writer.write(encodedParams!!)
            writer.flush()
            writer.close()
            os.close()

            ////////////////////////////
            // Connect Here
            ////////////////////////////

            conn.connect()

            // An HTTP error status makes inputStream throw, which also reports code 2.
            val inputStream = conn.inputStream

            // On an IOException readStream returns partial text, which then fails in JSONObject as
            // code 3 unless it is still valid JSON.
            val responseText: String = readStream(inputStream)

            try {
                val obj = JSONObject(responseText)

                // A reply with no "policies" array throws JSONException and reports code 3.
                policies = obj.getJSONArray("policies")

                // An empty array reports code 1 and returns, before getJSONObject(0) below.
                if (policies.length() != 0) {
                    myStatus = "continue"

                } else {
                    myStatus = "NoRetrieval"
                    jsonError(1, context, selectedAccount)
                    return
                }

                // If the first element has no "policy" string, getString throws here and the catch
                // reports code 3.
                policies.getJSONObject(0).getString("policy").trim()


                // The untrimmed value is compared ignoring case, so "none" matches but " None"
                // does not; a match reports code 1 and sets "NoData", so the display block is
                // skipped.
                @Suppress("SENSELESS_COMPARISON")
                if (policies.getJSONObject(0).getString("policy").equals("None", ignoreCase = true)) {

                    jsonError(1, context, selectedAccount)
                    myStatus = "NoData"
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                jsonError(3, context, selectedAccount)
                myStatus = "NoRetrieval"
            }

        } catch (e: Exception) {
            Log.e("debugs", "Exception = " + e.message)
            e.printStackTrace()
            jsonError(2, context, selectedAccount)
            // Any non-JSON failure, including connect and write errors, ends here as code 2 with
            // the main screen.
            myStatus = "NoConnection"
        }

        if (myStatus.equals("continue", ignoreCase = true)) {
            // The array is saved before displayPolicyList is called.
            SmartModModelHelper().setJSONStrPolicy(policies)
            CallActivities().displayPolicyList(context, dept, agentCode, selectedName,selectedAccount)
        }
    }


    /**
     * Reads the whole body with no marker checks and joins lines without separators.
     */
    private fun readStream(inputStream: InputStream): String {
        val sb = StringBuilder()
        var line: String?

        try {
            val bufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"), 8)
            do {
                line = bufferedReader.readLine()
                // The null that ends the loop is not appended.
                if (line != null) sb.append(line)
            } while (line != null)
        } catch (e: IOException) {
            // Only IOException is caught, and the text read so far is still returned below.
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * Codes other than 1, 2 and 3 fall through the when and do nothing.
     */
    private fun jsonError(errorCode: Int, context: Activity, selectedAccount: String) {

        when (errorCode) {
            1 -> {
                // For account 123 the toast reads "Did not find any Workers Comp Policies for
                // account 123".
                val message = "Did not find any Workers Comp Policies for account " + selectedAccount
                 Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                 // After the toast, code 1 returns the user to the account list instead of the
                 // main screen.
                 CallActivities().displayAccountList(context)

            }
            2 -> {
                Toast.makeText(
                    context,
                    "System is experiencing issues processing request. Try again.",
                    Toast.LENGTH_LONG
                ).show()
                 CallActivities().callMain(context)
            }
            3 -> {
                Toast.makeText(context, "Connection issue. Please try again.", Toast.LENGTH_LONG)
                    .show()
                 // Code 3 clears the login before going to the main screen; code 2 goes there
                 // without clearing it.
                 Utilities().clearLogin()
                 CallActivities().callMain(context)

            }

        }
    }

}
