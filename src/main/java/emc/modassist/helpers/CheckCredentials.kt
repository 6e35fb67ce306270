/*
 * Validates user credentials in two ways: checkNetworkCredentials only tests two fields for
 * blankness and shows an error dialog for each blank one, while checkAgentLoginCredentials posts
 * the agent's id, password and department as a form body over HTTPS. readResponse scans the reply
 * line by line. On a success line it stores the agent's details, login status and session cookie
 * through SmartModModelHelper, and on a recognised error line it passes the code from
 * determineIfError to JSONErrorHandling. A stored login status short-circuits later calls, and
 * cookie acceptance is switched on before the request so getSessionCookie can find the session
 * value afterwards.
 */
package emc.modassist.helpers

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import emc.modassist.BuildConfig
import emc.modassist.R
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class CheckCredentials {

    /**
     * Holds the stored login status read at the start of each agent login check, and is
     * overwritten on every call.
     */
    private var loginSuccessful = false

    /**
     * Both checks always run, so two blank fields raise two dialogs; returns true only when both
     * strings are non-empty, and whitespace-only input counts as filled.
     */
    fun checkNetworkCredentials(context: Activity, userId: String, netPass: String): Boolean {
        var isGood: Boolean
        isGood = if (netPass == "") {
            val errorMessage = context.getString(R.string.networkPasswordCannotBeBlank)
            val choiceMade = ChoiceFunction().passedFunction(0, context)
            DialogsHelper().errorDialog(context, errorMessage, choiceMade)
            false
        } else {
            true
        }
        if (userId == "") {
            val errorMessage = context.getString(R.string.networkIdCannotBeBlank)
            val choiceMade = ChoiceFunction().passedFunction(0, context)
            DialogsHelper().errorDialog(context, errorMessage, choiceMade)
            isGood = false
        }
        return isGood
    }

    /**
     * Returns true at once when a login is already recorded. Otherwise any exception from the
     * request or from readResponse, such as a too-short user id, is caught below, reported with
     * error code 4 and turned into false.
     */
    @Throws(Exception::class)
    fun checkAgentLoginCredentials(
        R1: String,
        userId: String?,
        passWd: String?,
        dept: String?,
        context: Activity
    ): Boolean {
        loginSuccessful = SmartModModelHelper().getLoginStatus()
        val cookieManager = CookieManager.getInstance()
        if (loginSuccessful) {
            return true
        } else {
            // Cookies are accepted before the request so the server's session cookie is kept for
            // getSessionCookie to read later.
            cookieManager.setAcceptCookie(true)
            try {
                var url = URL("https://www.carrier.example/portal/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=0")
                if (BuildConfig.BUILD_TYPE.equals("debug", true)) {
                    url = URL("https://203.0.113.10/portal/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=0")
                }
                // The request is sent only when the chosen URL's host matches; any other host
                // returns false without opening a connection.
                if (url.host.equals("www.carrier.example", true)) {
                    val urlConnection = url.openConnection() as HttpsURLConnection
                    val userAgent = "CarrierMobileAppSmartMod" + System.getProperty("http.agent")
                    SmartModModelHelper().setUserAgent(userAgent)
                    urlConnection.setRequestProperty("User-Agent", userAgent)
                    urlConnection.setInstanceFollowRedirects(false)
                    // This static call turns off redirect following for every HttpURLConnection
                    // created later in the process, not just this one.
                    HttpsURLConnection.setFollowRedirects(false)
                    urlConnection.readTimeout = 10000
                    urlConnection.connectTimeout = 15000
                    urlConnection.useCaches = false
                    urlConnection.requestMethod = "POST"
                    urlConnection.doInput = true
                    urlConnection.doOutput = true
                    urlConnection.setRequestProperty("Connection", "Keep-Alive")
                    urlConnection.setRequestProperty("Accept-Charset", "UTF-8")
                    val builder = Uri.Builder()
                        .appendQueryParameter("R1", R1)
                        .appendQueryParameter("UserId", userId)
                        .appendQueryParameter("PassWd", passWd)
                        .appendQueryParameter("Dept", dept)
                    // The encoded query becomes the POST body written after connect; it is
                    // non-null because four parameters were appended.
                    val query = builder.build().encodedQuery
                    SmartModModelHelper().setNewCookieFlag(true)
                    urlConnection.connect()
                    val outPutStream = DataOutputStream(urlConnection.outputStream)
                    outPutStream.writeBytes(query!!)
                    outPutStream.flush()
                    outPutStream.close()
                    val urlAsString = url.toString()
                    return readResponse(
                        urlConnection.inputStream,
                        userId,
                        passWd,
                        dept,
                        context,
                        urlAsString,
                        cookieManager
                    )
                } else {
                    return false
                }
            } catch (e: Exception) {
                Log.e("debugs", "Account List Exception = " + e.message)
                e.printStackTrace()
                JSONErrorHandling().jsonError(4, context)
                return false
            }
        }
    }

    private fun readResponse(
        inputStream: InputStream,
        userId: String?,
        passWord: String?,
        dept: String?,
        context: Activity,
        urlString: String,
        cookieMan: CookieManager
    ): Boolean {
        try {
            if (inputStream.toString().isNotEmpty()) {
                val reader = BufferedReader(InputStreamReader(inputStream))
                // Reads until a success line, a recognised error line or the end of the stream;
                // the last two both yield false.
                while (true) {
                    val responseLine: String = reader.readLine() ?: return false
                    if (responseLine.contains("Success!!")) {
                        // Outside debug builds the agent code needs a user id of at least six
                        // characters, e.g. ABCDEFG gives ACDEF; a shorter id throws, and the
                        // caller reports that as error code 4.
                        if (BuildConfig.BUILD_TYPE.equals("debug", true)) {
                            SmartModModelHelper().setNewAgentCode("A1452")
                        } else {
                            // Agent code is the first character plus characters 3 to 6 of the user id
                            SmartModModelHelper().setNewAgentCode(userId!!.substring(0, 1) + userId.substring(2, 6))
                        }
                        SmartModModelHelper().setNewAgentUserId(userId!!)
                        SmartModModelHelper().setNewAgentPassword(passWord!!)
                        SmartModModelHelper().setNewAgentDept(dept!!)
                        SmartModModelHelper().setNewLoginStatus(true)
                        // The cookie is read only after the response has been received, so it
                        // includes cookies set by this reply.
                        SmartModModelHelper().setNewStoreCookie(getSessionCookie(urlString, cookieMan))
                        return true
                    }
                    val errType = determineIfError(responseLine)
                    // Index 0 false marks an error line, and index 1 holds the code passed to
                    // jsonError.
                    if (errType[0] == false) {
                        JSONErrorHandling().jsonError(errType[1].toString().toInt(), context)
                        break
                    }
                }
            }
            return false
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    // Returns [no error found, error code] for a response line
    private fun determineIfError(line: String): Array<Any?> {
        // Checks run in order and the first match wins. Both ErrNum 000004 and the unregistered
        // message map to code 9, and a line matching nothing counts as no error, so scanning
        // continues.
        return when {
            line.contains("CarrierMobileApp Status: SignOn Needed") -> {
                arrayOf(false, 1)
            }
            line.contains("<!-- ErrNum: 000001 -->") -> {
                arrayOf(false, 6)
            }
            line.contains("<!-- ErrNum: 000002 -->") -> {
                arrayOf(false, 7)
            }
            line.contains("<!-- ErrNum: 000003 -->") -> {
                arrayOf(false, 8)
            }
            line.contains("<!-- ErrNum: 000004 -->") -> {
                arrayOf(false, 9)
            }
            line.contains("not currently registered") -> {
                arrayOf(false, 9)
            }
            line.contains("9999999") -> {
                arrayOf(false, 11)
            }
            else -> arrayOf(true, 0)
        }
    }

    /**
     * Returns the value from the last cookie segment containing CISESSIONID, ignoring case, or an
     * empty string when there is none. E.g. "a=1; CISESSIONID=xyz" splits into "a=1" and "
     * CISESSIONID=xyz", giving xyz; only the text between the first and second "=" is kept.
     */
    private fun getSessionCookie(siteName: String, cookieMan: CookieManager): String {
        val cookies = cookieMan.getCookie(siteName)
        val hasCookies = cookieMan.hasCookies()
        var realCookie = ""
        if (hasCookies) {
            if (cookies != null) {
                val segments = cookies.split(";")
                for (segment in segments) {
                    if (segment.contains("CISESSIONID", true)) {
                        val nameAndValue = segment.split("=")
                        realCookie = nameAndValue[1]
                    }
                }
            }
        }
        return realCookie
    }
}
