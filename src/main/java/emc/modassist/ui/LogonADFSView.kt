/*
 * Runs a web sign-in inside a WebView. It loads the URL from the redirectURL extra, then fills and
 * submits the login form with the stored network credentials. It ends with RESULT_OK once the
 * portal's default page loads, or with RESULT_CANCELED on an error page. LoginWebViewClient drives
 * this from onPageFinished, alternating between a form-filling script and an error-reading script
 * on successive login-page loads. MyHandler, holding the activity only weakly, performs back
 * navigation and delayed login-status checks, and onDestroy clears all its pending work.
 */
package emc.modassist.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.R
import emc.modassist.helpers.DialogsHelper
import emc.modassist.helpers.SmartModModelHelper
import emc.modassist.helpers.Utilities

import org.json.JSONObject

import java.lang.ref.WeakReference
import java.util.Calendar

class LogonADFSView : AppCompatActivity() {
    private var redirectURL: String? = null
    private var userId: String? = null
    private var password: String? = null
    private var webView: WebView? = null
    /**
     * Counts finished page loads, and loginStatusCheck stops rescheduling itself once this reaches
     * 4.
     */
    private var pauseCounter = 0
    private lateinit var nextJs: String
    private lateinit var fillLoginFormJs: String
    private lateinit var readErrorTextJs: String
    /**
     * Flips between 0 and 1 on each login-page load to pick which script runs next.
     */
    private var timesCalled = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Credentials are read first because they are embedded in the form-filling script built
        // next.
        userId = SmartModModelHelper().getNewNetworkUserId()
        password = SmartModModelHelper().getNewNetworkPassword()
        // Credentials are inserted as quoted JavaScript string literals
        fillLoginFormJs = "javascript:{document.getElementById('userNameInput').value ="+JSONObject.quote(userId)+";document.getElementById('passwordInput').value ="+JSONObject.quote(password)+";document.getElementById('loginForm').submit();};"
        // Reads the page's errorText element and hands it to doSomething on the bridge registered
        // as Android, which stores it as the transfer error.
        readErrorTextJs = "javascript:{var error = document.getElementById('errorText').textContent;console.log('error');Android.doSomething(error)};"
        // The portrait flag locks portrait. Otherwise a portrait screen is turned to landscape, a
        // square one to reverse landscape, and a landscape one is left as is.
        if (SmartModModelHelper().getViewPortraitFlag()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.logonwebview)
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else if (resources.configuration.orientation == Configuration.ORIENTATION_SQUARE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            setContentView(R.layout.logonwebviewland)
        }
// Get the Bundle
        val bundle = intent.extras!!
        // The extras must exist, since the !! above throws otherwise, and a missing redirectURL
        // key leaves this null.
        redirectURL = bundle.getString("redirectURL")

// Get Our WebView
        webView = findViewById<WebView>(R.id.webView)
        webView!!.visibility = View.INVISIBLE

// Prepare the WebView and load the URL
        webView!!.addJavascriptInterface(Javascriptinterface(this), "Android")
        // Together with LOAD_NO_CACHE below, this makes pages load from the network rather than
        // from earlier visits.
        webView!!.clearHistory()
        webView!!.clearCache(true)
        val webSettings = webView!!
                .settings
        webView!!.webViewClient = LoginWebViewClient()
        webSettings.domStorageEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Prepends a fixed prefix to the default agent string and saves it with setUserAgent
        // before applying it to this WebView.
        val newUA = "ExampleMobileAppSmartMod" + webView!!.settings.userAgentString
        SmartModModelHelper().setUserAgent(newUA)
        webView!!.settings.userAgentString = newUA        // Use a 'fake' user agent
        webSettings.setJavaScriptEnabled(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView!!.loadUrl(redirectURL)
        // A Back key release while the WebView has history goes through message 1 to the handler,
        // which calls webViewGoBack. Returning false in other cases lets the activity handle Back
        // itself.
        webView!!.setOnKeyListener { _: View?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP && webView!!.canGoBack()) {
                    handler.sendEmptyMessage(1)
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    // The login checks that page loads post are dropped with the screen.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Property initializers run in order at construction, so the weak reference exists before
     * handler is built, and both exist before onCreate runs.
     */
    private val outerClass = WeakReference(this)
    internal val handler = MyHandler(outerClass)
    private var outerVariable = "OuterClass"

    fun webViewGoBack() {
        webView!!.goBack()
    }

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread. The weak
     * reference lets the activity be collected while messages are pending, after which get()
     * returns null and the calls are skipped.
     */
    class MyHandler(private val outerClass: WeakReference<LogonADFSView>) : Handler() {

        override fun handleMessage(message: Message) {
            if (message.what == 1) {
                this.outerClass.get()?.webViewGoBack()
            }

            val activity = this.outerClass.get()

            if(activity != null) {
                val outer = activity.outerVariable
            }
            val outerActivity = this.outerClass.get()

            outerActivity?.outerMethod()
        }
    }

    private fun outerMethod() {}

    inner class LoginWebViewClient : WebViewClient() {
        private var loadingFinished = true
        private var timeout = false
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            loadingFinished = false
            timeout = true
        }

        /**
         * Every 5 seconds it stops once the helper reports a login. Otherwise it reposts itself
         * while pauseCounter is below 4, and after that it records a failed login and stops. Each
         * finished page posts another copy, so several can be pending at once.
         */
        private val loginStatusCheck: Runnable = object : Runnable {
            override fun run() {
                if (SmartModModelHelper().getLoginStatus()) {
                    handler.removeCallbacks(this)
                } else {
                    if (pauseCounter < 4) {
                        handler.postDelayed(this, 5000)
                    } else {
                        SmartModModelHelper().setNewLoginStatus(false)
                    }
                }
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            loadingFinished = true
            val resultIntent = Intent()
            // Reaching the portal default page means success. The CISESSIONID cookie must exist,
            // because the !! throws otherwise, and it is stored with the cookie flag, login status
            // and a millisecond time stamp before RESULT_OK is set.
            if (url.contains("www.insurer.example/portal/default")) {
                SmartModModelHelper().setNewStoreCookie(Utilities().getCookie(url, "CISESSIONID")!!)
                resultIntent.putExtra("result", "success")
                SmartModModelHelper().setNewCookieFlag(true)
                SmartModModelHelper().setNewLoginStatus(true)
                val cal = Calendar.getInstance()
                val timeStamp: Long = try {
                    cal.timeInMillis
                } catch (e: Exception) {0}
                SmartModModelHelper().setTimeStamp(timeStamp)
                setResult(RESULT_OK, resultIntent)
                finish()
            } else if (url.contains("data")) {
                resultIntent.putExtra("result", "error")
                DialogsHelper()
                    .genericFinishDialog("Unable to complete login. Verify internet connection and credentials are correct. ", "Logon Status", this@LogonADFSView)
                setResult(RESULT_CANCELED, resultIntent)
                finish()
            } else if (Uri.parse(url).host.equals("login.insurer.example", ignoreCase = true)) {
                // On the login host the first load runs the form-filling script and sets 1, and
                // the next load runs the error reader and sets 0.
                if (timesCalled == 0) {
                    nextJs = fillLoginFormJs
                    timesCalled = 1
                } else if (timesCalled == 1) {
                    nextJs = readErrorTextJs
                    timesCalled = 0
                }
                view.evaluateJavascript(nextJs, object: ValueCallback<String>{
                    // The counter has already been flipped when this runs, so it reads 1 after the
                    // fill script and 0 after the error reader. A result string of true shows the
                    // failure dialog and sets RESULT_CANCELED without finishing.
                    override fun onReceiveValue(s: String?) {
                        if (s.equals("true", ignoreCase = true)) {
                            DialogsHelper()
                                .genericFinishDialog("Unable to complete login. Verify internet connection and credentials are correct.", "Logon Status", this@LogonADFSView)
                            setResult(RESULT_CANCELED, resultIntent)
                        } else if (timesCalled == 0) {
                            SmartModModelHelper().setNewLoginStatus(true)
                        } else if (timesCalled == 1) {
                            SmartModModelHelper().setNewLoginStatus(false)
                        }
                    }
                })
            }
            // Runs for every finished page, including after finish(), and any checks still pending
            // are removed in onDestroy.
            pauseHandler()
            timeout = false
        }

        private fun pauseHandler() {
            pauseCounter++
            handler.postDelayed(loginStatusCheck, 5000)
        }
    }

    inner class Javascriptinterface(internal var aContext: Context) {
        @JavascriptInterface
        fun doSomething(error: String): Boolean {
            // Called from page JavaScript on a WebView background thread rather than the main
            // thread. It stores the text and always returns true to the script.
            SmartModModelHelper().setTransferError(error)
            return true
        }
    }
}
