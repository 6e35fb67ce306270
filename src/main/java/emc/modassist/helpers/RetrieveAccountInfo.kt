/*
 * Posts a form-encoded request for the user's account list and, when the server returns a
 * non-empty "accounts" array, stores it through SmartModModelHelper and opens the account list
 * screen. run installs a cookie manager, picks the POST fields by user type, writes the body and
 * hands the response stream to readStream. readStream turns known marker lines into a
 * JSONErrorHandling code and a null result, which run treats as an error. run reports its own
 * failures with codes 2, 3 and 4 and returns whether any accounts came back.
 */
package emc.modassist.helpers

import android.app.Activity
import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.BuildConfig

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * run takes the caller's Activity and passes it to every error report and screen change; nothing
 * here reads this Activity's own state.
 */
class RetrieveAccountInfo : AppCompatActivity()
{

	// Agent/Account Variables
	private lateinit var agentCode: String
	/**
	 * Only the agent branch of run assigns agentUserId, agentPassWord and dept, so reading them
	 * after a non-agent run throws UninitializedPropertyAccessException.
	 */
	private lateinit var agentUserId: String
	private lateinit var agentPassWord: String
	private lateinit var dept: String

	// User Response/Cookie Handling Variables
	private lateinit var newStoreCookie: String
	/**
	 * newUserType decides both the Cookie header (employee) and which POST fields are sent
	 * (agent).
	 */
	private lateinit var newUserType: String

	/**
	 * Returns true only when the response parsed and "accounts" held at least one entry; a host
	 * mismatch, a marker line, a parse failure, an empty array or any exception gives false.
	 */
	fun run(context: Activity): Boolean
	{

		// Variable Declarations
		var myStatus = "error"
		// hasData is the return value and stays false on every error path.
		var hasData = false
		var accounts = JSONArray()

		// Local variables for data
		var conn: HttpsURLConnection?

		// Handles Cookies (Session Stuff)
		val mCookieManager = CookieManager()
		// setDefault makes this manager the process-wide handler, so cookies set by this response
		// are sent on later URL connections too; each call replaces the previous default with a
		// fresh, empty manager.
		mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
		CookieHandler.setDefault(mCookieManager)

		/////////////////////////////////////
		// Obtain Agent/Store Key Params
		/////////////////////////////////////

		newUserType = SmartModModelHelper().getUserType()
		newStoreCookie = SmartModModelHelper().getNewStoreCookie()

		try
		{

			// Agents on debug builds use the pre-production host
			var url = URL("https://www.insurer.example/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=1")
			// This check compares with == and so is case-sensitive, while the later user-type
			// checks ignore case.
			if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true) && SmartModModelHelper().getUserType() == "agent")
			{
				url = URL("https://203.0.113.10/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd=1")
			}

			val host = url.host

			////////////////////////////
			// Start Connection
			////////////////////////////

			conn = url.openConnection() as HttpsURLConnection
			// openConnection does not contact the server, so a mismatched host returns false
			// before any header or byte is sent and without a JSONErrorHandling report.
			if (!host.equals("www.insurer.example", ignoreCase = true)) return false

			// Set Header/Request Properties if Internal User (Employee)
			if (newUserType.equals("employee", ignoreCase = true))
			{
				conn.setRequestProperty("Cookie", "CISESSIONID=$newStoreCookie")
			}

			// Send User Agent String
			conn.setRequestProperty("User-Agent", SmartModModelHelper().getUserAgent())

			// Disable redirects
			conn.instanceFollowRedirects = false
			// setFollowRedirects is static and affects every HttpURLConnection created afterwards
			// in the process; instanceFollowRedirects covers only this one.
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

			////////////////////////////
			// Post Data Strings
			////////////////////////////

			val builder = Uri.Builder()

			// Agents send six fields; other users send only fourthParam and session.
			if (newUserType.equals("agent", ignoreCase = true))
			{
				agentCode = SmartModModelHelper().getNewAgentCode()
				agentUserId = SmartModModelHelper().getNewAgentUserId()
				agentPassWord = SmartModModelHelper().getNewAgentPassword()
				dept = SmartModModelHelper().getNewAgentDept()
				newStoreCookie = SmartModModelHelper().getNewStoreCookie()
				builder
						.appendQueryParameter("r1", "agent")
						.appendQueryParameter("userId", agentUserId)
						.appendQueryParameter("passWd", agentPassWord)
						.appendQueryParameter("dept", dept)
						.appendQueryParameter("fourthParam", agentCode)
						.appendQueryParameter("session", newStoreCookie)
			}
			else
			{
				agentCode = SmartModModelHelper().getNewAgentCode()
				newStoreCookie = SmartModModelHelper().getNewStoreCookie()
				builder
						.appendQueryParameter("fourthParam", agentCode)
						.appendQueryParameter("session", newStoreCookie)
			}

			// encodedQuery joins the fields with & in the order appended, percent-encoding values,
			// so a userId of "a b" becomes userId=a%20b.
			val query = builder.build()

			// Form-encoded post body
			val encodedParams = query.encodedQuery

			////////////////////////////
			// Set Post Data String attempted to Write
			////////////////////////////

			try
			{
				val os = conn.outputStream
				val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
				// encodedQuery is non-null here because both branches append at least two
				// parameters.
				writer.write(encodedParams!!)
				writer.flush()
				writer.close()
				os.close()
			}
			catch (e: Exception)
			{
				// Write failures are ignored; the response is still read below
			}

			////////////////////////////
			// Connect Here
			////////////////////////////

			conn.connect()
			// HttpURLConnection throws from inputStream on an HTTP error status, which lands in
			// the outer catch as code 4.
			val response = readStream(conn.inputStream,conn,context)

			// Only readStream's marker checks return null; an empty body reaches JSONObject and
			// fails there with code 3.
			if (response == null)
			{
				myStatus ="error"
			}
			else
			{
				try
				{
					val jsonObj = JSONObject(response)
					// A valid JSON reply without an "accounts" array throws JSONException and is
					// reported as code 3.
					val dataTemp = jsonObj.getJSONArray(TAG_DATA)
					accounts = dataTemp

					hasData = if (dataTemp.length() != 0)
					{
						myStatus = "continue"
						true
					}
					else
					{
						myStatus = "NoData"
						// An empty array reports code 2 and leaves the list screen unopened.
						JSONErrorHandling().jsonError(2, context)
						false
					}
				}
				catch (e: JSONException)
				{
					Log.e("debugs", "No Data Exception = " + e.message)
					e.printStackTrace()
					JSONErrorHandling().jsonError(3, context)
					myStatus = "error"
					// Returning here skips the display block at the end.
					return false
				}

			}

		}
		catch (ex: Exception)
		{
			Log.e("debugs", "Account List Exception = " + ex.message)
			ex.printStackTrace()
			// Exceptions from the URL, the connection, connect or opening the response stream all
			// map to code 4.
			JSONErrorHandling().jsonError(4, context)
			myStatus = "error"

		}

		// The array is saved through setJSONStr before displayAccountList is called.
		if (myStatus.equals("continue", ignoreCase = true))
		{
			SmartModModelHelper().setJSONStr(accounts)
			CallActivities().displayAccountList(context)
		}
		return hasData
	}

	//////////////////////
	// Method to read retrieved string
	// Known server errors are reported via JSONErrorHandling and return null.
	// Reading ends when the end of the stream raises an exception.
	//////////////////////

	private fun readStream(stream: InputStream, con: HttpsURLConnection,context : Activity): String?
	{
		val sb = StringBuilder()
		lateinit var line: String
		try
		{
			// A buffer of 8 chars only means more fill calls; readLine still returns whole lines.
			val bufferedReader = BufferedReader(InputStreamReader(stream, "UTF-8"), 8)

			while (true)
			{

				line = bufferedReader.readLine()

				// The markers are tested in this order for each line and the first match wins,
				// discarding anything already appended.
				if (line.contains("<!-- ErrNum: 000001 -->"))
				{
					JSONErrorHandling().jsonError(6, context)
					con.disconnect()
					return null
				}
				else if (line.contains("<!-- ErrNum: 000002 -->"))
				{
					JSONErrorHandling().jsonError(7, context)
					con.disconnect()
					return null
				}
				else if (line.contains("<!-- ErrNum: 000003 -->"))
				{
					JSONErrorHandling().jsonError(8, context)
					con.disconnect()
					return null
				}
				else if (line.contains("<!-- ErrNum: 000004 -->"))
				{
					JSONErrorHandling().jsonError(10, context)
					con.disconnect()
					return null
				}
				else if (line.contains("9999999"))
				{
					// Any line containing this digit string maps to code 11.
					JSONErrorHandling().jsonError(11, context)
					con.disconnect()
					return null
				}
				else if (line.contains("<!-- ErrNum: 000007 -->"))
				{
					JSONErrorHandling().jsonError(9, context)
					con.disconnect()
					// Unlike the other markers, this one also clears the stored user id and cookie
					// flag before returning.
					SmartModModelHelper().setNewUserId("")
					SmartModModelHelper().setNewCookieFlag(false)
					return null
				}
				else if (line.contains("Agent Code Not Found"))
				{
					JSONErrorHandling().jsonError(12, context)
					con.disconnect()
					return null
				}
				else if (line.contains("<!-- AJAX Status: SignOn -->"))
				{
					JSONErrorHandling().jsonError(14, context)
					con.disconnect()
					return null
				}
				else
				{
					// Lines are joined without separators, which JSONObject accepts since JSON
					// needs no newlines.
					sb.append(line)
				}

			}

		}
		catch (e: Exception)
		{
			e.printStackTrace()
			con.disconnect()
		}

		// Whatever was appended before an exception is returned, so the caller parses the text
		// gathered so far.
		return sb.toString()
	}

	companion object
	{
		// Key of the array that run reads and stores.
		const val TAG_DATA = "accounts"

	}
}
