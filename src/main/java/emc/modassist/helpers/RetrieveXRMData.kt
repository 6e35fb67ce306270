/*
 * Posts the chosen policy, year and state to a remote data service over HTTPS, parses the JSON
 * reply and, when rows come back, stores them and opens the display screen. run drives the whole
 * flow. It reads session and agent details from SmartModModelHelper and builds a form-encoded body
 * whose fields depend on the user type. It sends the request, passes the reply to readStream, then
 * checks the data array and the version in its first row. Errors go through jsonError, which shows
 * dialogs, and an analysisMode string carries the outcome to the final step that decides whether
 * to display.
 */
package emc.modassist.helpers

import android.app.Activity
import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import kotlin.text.equals

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RetrieveXRMData: AppCompatActivity() {
    /**
     * Agent credentials, set inside run only for agent users, just before they are added to the
     * request body.
     */
    private lateinit var agentUserId: String
    private lateinit var agentPassWord: String

    private lateinit var jsonObj: JSONObject

    /**
     * Nullable so it can be handed to setJSONStrXRM after the try block has ended.
     */
    private var dataArray: JSONArray? = null

    private lateinit var userType: String
    private lateinit var dept: String
    private lateinit var agentCode: String
    private lateinit var newStoreCookie: String
    private lateinit var userAgent: String

    // json node names, needed to read the json response
    companion object {
        const val TAG_VERSION = "version"
        const val TAG_DATA = "data"
    }

    /**
     * Returns false only when the host check fails; no-data and error outcomes still return true
     * and are reported to the user through dialogs.
     */
    fun run(context: Activity, selectedPolicy: String, selectedState: String, selectedYear: String, selectedAccount: String, selectedName: String): Boolean {
        // Holds the outcome: "continue" leads to display, while "NoData" and "error" skip it.
        var analysisMode =""
        userAgent = SmartModModelHelper().getUserAgent()
        userType = SmartModModelHelper().getUserType()

        dept = SmartModModelHelper().getNewAgentDept()
        agentCode = SmartModModelHelper().getNewAgentCode()

        try {
            var url = URL("https://www.insurer.example/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=3")
            if ("release".equals("debug", ignoreCase = true) && SmartModModelHelper().getUserType() == "agent") {
                url = URL("https://203.0.113.78/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=3")
            }
            val host = url.host
            newStoreCookie = SmartModModelHelper().getNewStoreCookie()
            val connection = url.openConnection() as HttpsURLConnection
            // The request is configured and sent only for the expected host; any other host
            // returns false without connecting.
            if (host.equals(other = "www.insurer.example", ignoreCase = true)) {
                if (userType.equals(other = "employee", ignoreCase = true)) {
                    // Only employee sessions send the session cookie as a header; both user types
                    // also send the session value in the body.
                    connection.setRequestProperty("Cookie", "CISESSIONID=$newStoreCookie") // Adding cookie to request
                }
                connection.setRequestProperty("User-Agent", userAgent)
                connection.instanceFollowRedirects = false
                // The static setter also turns off redirects by default for connections created
                // later in this process, not just this one.
                HttpsURLConnection.setFollowRedirects(false)
                connection.readTimeout = 10000 /* milliseconds */
                connection.connectTimeout = 15000 /* milliseconds */
                connection.useCaches = false
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                val builder = Uri.Builder()
                // Agents send their user ID, password and department with the selection; other
                // users send only the session and selection fields. Both send r1 as agent.
                if(userType.equals(other = "agent", ignoreCase = true)) {
                    agentUserId = SmartModModelHelper().getNewAgentUserId()
                    agentPassWord = SmartModModelHelper().getNewAgentPassword()
                    dept = SmartModModelHelper().getNewAgentDept()

                    builder.appendQueryParameter("r1", "agent")
                        .appendQueryParameter("userId", agentUserId)
                        .appendQueryParameter("passWd", agentPassWord)
                        .appendQueryParameter("dept", dept)
                        .appendQueryParameter("session", newStoreCookie)
                        .appendQueryParameter("policy", selectedPolicy)
                        .appendQueryParameter("yr", selectedYear)
                        .appendQueryParameter("state", selectedState) }
                else{
                    builder.appendQueryParameter("r1", "agent")
                        .appendQueryParameter("session", newStoreCookie)
                        .appendQueryParameter("policy", selectedPolicy)
                        .appendQueryParameter("yr", selectedYear)
                        .appendQueryParameter("state", selectedState) }
                // Values are URL-encoded into a body like r1=agent&session=...&policy=..., so a
                // policy of "A 1" is sent as policy=A%201.
                val query = builder.build().encodedQuery
                val os = connection.outputStream
                val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                writer.write(query!!)
                writer.flush()
                writer.close()
                os.close()
                // Writing the body already opened the connection, so this call has no further
                // effect; reading inputStream fetches the reply.
                connection.connect()
                val inputStream = connection.inputStream
                val response = readStream(inputStream, context)
                try {
                    jsonObj = JSONObject(response!!)

                    dataArray = jsonObj.getJSONArray(TAG_DATA)

                    // quick check to see if we got any data
                    if (dataArray!!.length() == 0) {
                        jsonError(1, context)
                        analysisMode = "NoData"
                        return true
                    }
                    else {
                        analysisMode = "continue"
                    }

                    // check version.  If anything but a number, we have no data found
                    val firstRow = dataArray!!.getJSONObject(0)
                    val version = firstRow.getString(TAG_VERSION)
                    version.trim { it <= ' ' }

                    val versionNumber = version.toDouble()

                    SmartModModelHelper().setNewVersionDisplay(versionNumber.toInt())

                    if (!(version.equals("No XRM Data found"))) {

                        analysisMode = "continue"

                    } else {

                        jsonError(1,context)

                        analysisMode = "NoData"

                    }

                }
                    // this happens if it cannot parse json
                catch (e: JSONException) {
                    e.printStackTrace()
                    jsonError(3,context)
                    analysisMode = "error"
                }
            } else {
                return false
            }

        }
            // this happens if the request or the response handling fails
        catch (e: Exception) {
            Log.e("debugs", "Exception = " + e.message)
            e.printStackTrace()
            jsonError(2,context)
            analysisMode = "error"
        }

        // Only a "continue" outcome stores the rows and opens the display. The seven values are
        // passed by position, so their order in newArray must match what displayXRMData reads.
        if(analysisMode.equals("continue", true)) {
            SmartModModelHelper().setJSONStrXRM(dataArray)

            val newArray = arrayOf(dept, selectedAccount, agentCode, selectedPolicy, selectedYear, selectedState, selectedName)

            CallActivities().displayXRMData(context, newArray)
        }
        return true

    }

    // returns a string with the entire data from the HTTPS connection
    private fun readStream(inputStream: InputStream,context: Activity): String? {
        val sb = StringBuilder()
        var line: String?
        try {
            val reader = BufferedReader(
                InputStreamReader(inputStream, "UTF-8"), 8
            )
            do {
                line = reader.readLine()
                if(line!= null && line.contains("No XRM Data found")) {
                    jsonError(1,context)
                    return null
                }
                else if (line != null) {
                    sb.append(line)
                }
            } while (line != null)
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    fun passedFunction(choice : Int) {
    }

    /**
     * Turns an error code into a dialog: 2 shows the retry message and 3 the connection-lost
     * message. Any other code, including the 1 used in no-data cases, shows nothing.
     */
    private fun jsonError(mode: Int, context: Activity) {
        when (mode) {

            2 -> {
                DialogsHelper().errorDialog(context, "System is experiencing issues processing request. Try again.", passedFunction(99))
            }

            3 -> {

                DialogsHelper().errorDialog(context, "Connection has been lost.", passedFunction(2))
            }
        }
    }

}
