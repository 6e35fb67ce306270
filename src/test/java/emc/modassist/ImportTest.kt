/*
 * Drives the Import menu end to end against an HTTPS service that is started before each test and
 * stopped after it. Covered are agent login, employee sign-in through a WebView, agent selection,
 * account search, and the error dialogs and toasts. A successful import goes from the worksheet to
 * the account list, then the policy list, then a screen that in turn starts the filled worksheet;
 * next is chained to follow each start. Lists are filled off the main thread, so shown polls
 * before any tap. The private helpers fill dialog fields by id and call idle after each click, so
 * posted work runs before the next step.
 */
package emc.modassist

import android.app.Activity
import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView

import androidx.appcompat.app.ActionBar

import emc.modassist.helpers.ExpiredPasswordChoice
import emc.modassist.helpers.RetryAgent
import emc.modassist.helpers.Utilities
import emc.modassist.model.SmartModModel
import emc.modassist.stubs.InsurerService
import emc.modassist.ui.AccountListDisplay
import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand

import java.net.URL
import javax.net.ssl.HttpsURLConnection

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Jobs 17 to 20: Import from the insurer's data service (the stand-in in stubs/insurer). */
class ImportTest : AppTest() {

    @Before
    fun startService() {
        // Tests that stop and restart the service mid-way rely on @After to leave it stopped.
        InsurerService.start()
    }

    @After
    fun stopService() {
        InsurerService.stop()
    }

    @Test
    fun agentImportFillsMainViewWithTheRecord() {
        val main = startApp()
        agentLogin(main, "KX3391Q", "Lantern!88", "310")
        // The account list shows the agency heading, then account number and name.
        val accounts = shown(next(main)!!, R.id.listView)
        assertTrue(texts(accounts).contains("[Agency: Kestrel Valley Insurance Group] [2004417] [Ironwood Fabrication LLC]"))
        val policies = shown(next(tap(accounts, R.id.listView, 0))!!, R.id.listView2)
        assertTrue(texts(policies).contains("[Insured: Ironwood Fabrication LLC] [WC0091103] [2024] [CA]"))
        // Tapping a policy opens a screen that then starts the worksheet, hence two next calls.
        val filled = next(next(tap(policies, R.id.listView2, 0))!!)!!
        assertTrue(filled is MainView)
        // Six rows are filled for this policy's family; the rows beyond them are not read.
        assertEquals(listOf("88400", "30150", "104300", "41720", "0.58", "0.19"), rows(filled, 6))
        assertTrue(texts(filled).contains("[Policy/Year: WC0091103_2024]"))
        // The imported worksheet shows an Up button in its action bar.
        assertTrue((filled as MainView).supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    @Test
    fun versionWithSpacesImportsAndADecimalVersionIsReportedInvalid() {
        val policies = kestrelPolicies(startApp())
        // The policy in row 1 imports six values. Row 2 finishes the screen it opened and shows a
        // toast instead of a worksheet.
        assertEquals(listOf("61200", "24800", "57300", "22950", "0.29", "1.04"), rows(next(next(tap(policies, R.id.listView2, 1))!!)!!, 6))
        assertTrue(next(tap(policies, R.id.listView2, 2))!!.isFinishing)
        assertEquals("Retrieved data invalid.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-land")
    fun tabletKeepsThePolicyNameWhenCalculateFollowsAnUneditedImport() {
        val filled = next(next(tap(kestrelPolicies(startApp()), R.id.listView2, 0))!!)!!
        assertTrue(filled is MainViewLand)
        filled.findViewById<View>(R.id.buttonCalculateL).performClick()
        // Calculate straight after an import with unchanged rows keeps the policy and year as the
        // file name.
        assertEquals("WC0091103_2024", SmartModModel.newFileName)
    }

    @Test
    fun department200AgentTypedWithItsDashImportsAPolicy() {
        val main = startApp()
        // Department 200 accepts an agent ID with a dash as its second character.
        agentLogin(main, "A-1452", "Harvest#24", "200")
        // This agent's policy comes from the account at position 1.
        val policies = shown(next(tap(shown(next(main)!!, R.id.listView), R.id.listView, 1))!!, R.id.listView2)
        val filled = next(next(tap(policies, R.id.listView2, 0))!!)!!
        assertTrue(texts(filled).contains("[Policy/Year: WC0078820_2024]"))
    }

    @Test
    fun employeeImportSignsInSelectsAgentAndFillsNineRows() {
        val main = startApp()
        employeeSignIn(main, "jdoe", "Northwind-42")
        assertTrue(dialogTexts().contains("Select Agent"))
        val accounts = selectAgent(main, 0, "1452")
        assertTrue(texts(accounts).contains("[Agency: Prairie Ridge Insurance Agency] [1000234] [Blue Heron Millworks] " +
                "[1000871] [Cedar Bend Dairy Co-op] [1001590] [Lakeshore Florist]"))
        // An account with no workers' compensation policies shows a toast and starts the account
        // list again rather than a policy list.
        tap(accounts, R.id.listView, 2)
        assertEquals("Did not find any Workers Comp Policies for account 1001590", ShadowToast.getTextOfLatestToast())
        assertEquals(AccountListDisplay::class.java.name, shadowOf(accounts).nextStartedActivity.component!!.className)
        val policies = shown(next(tap(accounts, R.id.listView, 0))!!, R.id.listView2)
        val filled = next(next(tap(policies, R.id.listView2, 1))!!)!!
        // All nine rows, A to I, are filled for this policy.
        assertEquals(listOf("0.35", "3", "0.62", "18500", "1.12", "0.94", "0.88", "1.37", "2.45"), rows(filled, 9))
        assertTrue(texts(filled).contains("[Policy/Year: WC0045512_2023]"))
    }

    @Test
    fun accountSearchFindsAMatchTheNextAndThenNoMore() {
        val main = startApp()
        employeeSignIn(main, "mlopez", "Quarry.Lake9")
        val accounts = selectAgent(main, 0, "1452")
        val list = accounts.findViewById<ListView>(R.id.listView)
        // search sets the query and taps the icon; a match is marked as the list's checked item.
        val search = { text: String ->
            accounts.findViewById<EditText>(R.id.searchInput).setText(text)
            accounts.findViewById<View>(R.id.searchIcon1).performClick()
            idle()
        }
        // A single space counts as no query and is rejected with a toast.
        search(" ")
        assertEquals("Enter search parameters", ShadowToast.getTextOfLatestToast())
        search("1000")
        assertEquals(0, list.checkedItemPosition)
        // Repeating the same query moves on to the next match, here from position 0 to 1.
        search("1000")
        assertEquals(1, list.checkedItemPosition)
        // "s" is in the first and the last account: after the last, no more finds, then the top again.
        search("s")
        assertEquals(0, list.checkedItemPosition)
        search("s")
        assertEquals(2, list.checkedItemPosition)
        search("s")
        assertEquals("No more finds", ShadowToast.getTextOfLatestToast())
        search("s")
        assertEquals(0, list.checkedItemPosition)
    }

    @Test
    fun agentSignOnAndServiceErrorsShowTheirDialogs() {
        val main = startApp()
        // With the service stopped, Import shows the no-internet dialog instead of the choice of
        // login.
        InsurerService.stop()
        shadowOf(main).clickMenuItem(R.id.ImportInputs)
        idle()
        assertTrue(dialogTexts().contains("Internet is not currently available."))
        InsurerService.start()

        agentLogin(main, "KX3391Q", "wrong", "310")
        assertTrue(dialogTexts().contains("Incorrect password."))
        agentLogin(main, "KX3391Q", "Lantern!88", "999")
        assertTrue(dialogTexts().contains("Department is not valid."))
        // An unregistered user gets its message, and a new worksheet is started.
        agentLogin(main, "RT5520", "Copper*Gate", "310")
        assertTrue(dialogTexts().contains("You are not a registered user."))
        assertTrue(next(main) is MainView)

        // An expired password opens a choice screen whose option starts an https link.
        agentLogin(main, "MV4418P", "Thistle#63", "310")
        assertTrue(dialogTexts().contains("password has expired."))
        val expired = next(main)!!
        assertTrue(expired is ExpiredPasswordChoice)
        expired.findViewById<View>(R.id.pwLn3A).performClick()
        assertEquals("https", shadowOf(expired).nextStartedActivity.data!!.scheme)
        // The login is cleared: the next Import signs on again, checked by the service.
        agentLogin(main, "MV4418P", "wrong", "310")
        assertTrue(dialogTexts().contains("Incorrect password."))
        // Without the dash as second character, the department 200 login is refused with the dash
        // message.
        agentLogin(main, "A", "Harvest#24", "200")
        assertTrue(dialogTexts().contains("Agent login requires dash as second character."))
    }

    @Test
    fun employeeAgentCodeNotFoundAndSessionTimeout() {
        val main = startApp()
        employeeSignIn(main, "jdoe", "Northwind-42")
        // Agent 9999 is not found, and no account list opens, so wait is false. RetryAgent then
        // reopens the worksheet.
        selectAgent(main, 1, "9999", wait = false)
        val retry = next(main)!!
        assertTrue(retry is RetryAgent)
        val again = next(retry)!!
        assertTrue(again is MainView)
        assertTrue(dialogTexts().contains("Select Agent"))

        // After the restart, the test expects agent selection to report a timed-out session.
        InsurerService.stop()
        InsurerService.start()
        selectAgent(again, 0, "1452", wait = false)
        assertTrue(dialogTexts().contains("Session has timed out. Please sign on again."))

        agentLogin(again, "KX3391Q", "wrong", "310")
        assertTrue(dialogTexts().contains("Incorrect password."))
        // Back leaves without opening the agent dialog again.
        dialog()!!.dismiss()
        // Back is sent as a key event so the activity's own back handling runs.
        again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
        assertNull(dialog())
    }

    /** Agent KX3391Q signs on and taps the Kestrel Valley account: its policy list. */
    private fun kestrelPolicies(main: Activity): Activity {
        agentLogin(main, "KX3391Q", "Lantern!88", "310")
        return shown(next(tap(shown(next(main)!!, R.id.listView), R.id.listView, 0))!!, R.id.listView2)
    }

    @Test
    fun sessionCookieWithAnEmptyValueReadsAsEmpty() {
        val portal = "https://www.insurer.example/portal/default.asp"
        // A session cookie set with an empty value must read back as an empty string, not null.
        CookieManager.getInstance().setCookie(portal, "CISESSIONID=")
        assertEquals("", Utilities().getCookie(portal, "CISESSIONID"))
    }

    /** Import, Agent, and the login form filled and submitted. */
    private fun agentLogin(main: Activity, user: String, password: String, dept: String) {
        shadowOf(main).clickMenuItem(R.id.ImportInputs)
        idle()
        // The Agent radio replaces the choice dialog with the login form, so the form is fetched
        // only after this click's idle.
        dialog()!!.findViewById<View>(R.id.agentRadio).performClick()
        idle()
        val form = dialog()!!
        form.findViewById<EditText>(R.id.UserId).setText(user)
        form.findViewById<EditText>(R.id.PassWd).setText(password)
        form.findViewById<EditText>(R.id.Dept).setText(dept)
        form.findViewById<View>(R.id.submitButton).performClick()
        idle()
    }

    /**
     * Import, Employee, the network login form, then the WebView's part for LogonADFSView: the
     * guest entry leads to the sign-in page, whose form posts the credentials; its session cookie
     * goes to the WebView's cookie store and the portal page finishes loading.
     */
    private fun employeeSignIn(main: Activity, user: String, password: String) {
        shadowOf(main).clickMenuItem(R.id.ImportInputs)
        idle()
        dialog()!!.findViewById<View>(R.id.empRadio).performClick()
        idle()
        val form = dialog()!!
        form.findViewById<EditText>(R.id.networkUser_Id).setText(user)
        form.findViewById<EditText>(R.id.networkPassWd).setText(password)
        form.findViewById<View>(R.id.submitBtn).performClick()
        idle()
        // Submitting the network login form starts LogonADFSView, the screen holding the WebView.
        val logon = next(main)!!
        val web = logon.findViewById<WebView>(R.id.webView)
        // Robolectric's WebView loads nothing, so the pages are followed here by hand: the URL it
        // was asked to load answers with a redirect whose Location is the sign-in page.
        val signInPage = connect(shadowOf(web).lastLoadedUrl).getHeaderField("Location")
        // Posting the credentials answers with a redirect to the portal and a Set-Cookie header.
        val signIn = connect(signInPage, "UserName=$user&Password=$password")
        val portal = signIn.getHeaderField("Location")
        // Only the name=value part before the first ";" is stored, under the portal URL.
        CookieManager.getInstance().setCookie(portal, signIn.getHeaderField("Set-Cookie").substringBefore(";"))
        // onPageFinished is called by hand for the portal URL, so the screen's client acts as if
        // the page had loaded.
        shadowOf(web).webViewClient.onPageFinished(web, portal)
        // The result the sign-in screen set is passed back to the worksheet, which Robolectric
        // does not do on its own.
        shadowOf(main).receiveResult(logon.intent, shadowOf(logon).resultCode, shadowOf(logon).resultIntent)
        idle()
    }

    /** The agent select dialog: a branch from the picker, the agent number, Submit. */
    private fun selectAgent(from: Activity, branch: Int, agent: String, wait: Boolean = true): Activity {
        val select = dialog()!!
        select.findViewById<View>(R.id.branch).performClick()
        idle()
        (dialog() as AlertDialog).listView.performItemClick(null, branch, 0)
        idle()
        select.findViewById<EditText>(R.id.agentNum).setText(agent)
        select.findViewById<View>(R.id.submitBtn2).performClick()
        idle()
        // With wait false the caller expects a dialog or another screen instead of a list, so the
        // current screen is returned.
        return if (wait) shown(next(from)!!, R.id.listView) else from
    }

    /**
     * Redirects are not followed, so each Location header can be read. Reading responseCode sends
     * the request, and apply returns the connection for the header reads.
     */
    private fun connect(url: String, form: String? = null) = (URL(url).openConnection() as HttpsURLConnection).apply {
        instanceFollowRedirects = false
        if (form != null) {
            // Setting doOutput makes the request a POST carrying the form body.
            doOutput = true
            outputStream.use { it.write(form.toByteArray()) }
        }
        responseCode
    }

    /** Waits (bounded) for the screen's thread to fill its list. */
    private fun shown(screen: Activity, list: Int): Activity {
        // It polls for up to five seconds in 10 ms steps. Each idle runs what the list's thread
        // posted to the main looper. On timeout the screen is still returned, and the next step
        // fails.
        val end = System.currentTimeMillis() + 5000
        while (screen.findViewById<ListView>(list).adapter == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        return screen
    }

    private fun tap(screen: Activity, list: Int, position: Int): Activity {
        val view = screen.findViewById<ListView>(list)
        // The row's view comes from the adapter, as the ListView would pass it to its click
        // listener.
        view.performItemClick(view.adapter.getView(position, null, view), position, 0)
        idle()
        return screen
    }

    /**
     * Reads the first count row fields, in order from A to I.
     */
    private fun rows(main: Activity, count: Int) = listOf(R.id.rowAEdit, R.id.rowBEdit, R.id.rowCEdit, R.id.rowDEdit,
            R.id.rowEEdit, R.id.rowFEdit, R.id.rowGEdit, R.id.rowHEdit, R.id.rowIEdit).take(count)
            .map { main.findViewById<EditText>(it).text.toString() }
}
