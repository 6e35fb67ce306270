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
    private var pauseCounter = 0
    private lateinit var js: String
    private lateinit var js1: String
    private lateinit var js2: String
    private var timesCalled = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = SmartModModelHelper().getNewNetworkUserId()
        password = SmartModModelHelper().getNewNetworkPassword()
        // Credentials are inserted as quoted JavaScript string literals
        js1 = "javascript:{document.getElementById('userNameInput').value ="+JSONObject.quote(userId)+";document.getElementById('passwordInput').value ="+JSONObject.quote(password)+";document.getElementById('loginForm').submit();};"
        js2 = "javascript:{var error = document.getElementById('errorText').textContent;console.log('error');Android.doSomething(error)};"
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
        redirectURL = bundle.getString("redirectURL")

// Get Our WebView
        webView = findViewById<View>(R.id.webView) as WebView
        webView!!.visibility = View.INVISIBLE

// Prepare the WebView and load the URL
        webView!!.addJavascriptInterface(Javascriptinterface(this), "Android")
        webView!!.clearHistory()
        webView!!.clearCache(true)
        val webSettings = webView!!
                .settings
        webView!!.webViewClient = MyWebViewClient2()
        webSettings.domStorageEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        val ACCELERATED_LAYER = 2
        webView!!.setLayerType(ACCELERATED_LAYER, null)
        val newUA = "ExampleMobileAppSmartMod" + webView!!.settings.userAgentString
        SmartModModelHelper().setUserAgent(newUA)
        webView!!.settings.userAgentString = newUA        // Use a 'fake' user agent
        webSettings.setJavaScriptEnabled(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView!!.loadUrl(redirectURL)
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

    private val outerClass = WeakReference(this)
    internal val handler = MyHandler(outerClass)
    private var outerVariable = "OuterClass"

    fun webViewGoBack() {
        webView!!.goBack()
    }

    class MyHandler(private val outerClass: WeakReference<LogonADFSView>) : Handler() {

        override fun handleMessage(message: Message) {
            if (message.what == 1) {
                this.outerClass.get()?.webViewGoBack()
            }

            val `object` = this.outerClass.get()

            if(`object` != null) {
                val outer = `object`.outerVariable
            }
            val method = this.outerClass.get()

            method?.outerMethod()
        }
    }

    private fun outerMethod() {}

    inner class MyWebViewClient2 : WebViewClient() {
        private var loadingFinished = true
        private var timeout = false
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            loadingFinished = false
            timeout = true
        }

        private val r: Runnable = object : Runnable {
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
            val conIntent = Intent()
            if (url.contains("www.insurer.example/portal/default")) {
                SmartModModelHelper().setNewStoreCookie(Utilities().getCookie(url, "CISESSIONID")!!)
                conIntent.putExtra("result", "success")
                SmartModModelHelper().setNewCookieFlag(true)
                SmartModModelHelper().setNewLoginStatus(true)
                val cal = Calendar.getInstance()
                val timeStamp: Long = try {
                    cal.timeInMillis
                } catch (e: Exception) {0}
                SmartModModelHelper().setTimeStamp(timeStamp)
                setResult(RESULT_OK, conIntent)
                finish()
            } else if (url.contains("data")) {
                conIntent.putExtra("result", "error")
                DialogsHelper()
                    .g1Dialog("Unable to complete login. Verify internet connection and credentials are correct. ", "Logon Status", this@LogonADFSView)
                setResult(RESULT_CANCELED, conIntent)
                finish()
            } else if (Uri.parse(url).host.equals("login.insurer.example", ignoreCase = true)) {
                if (timesCalled == 0) {
                    js = js1
                    timesCalled = 1
                } else if (timesCalled == 1) {
                    js = js2
                    timesCalled = 0
                }
                view.evaluateJavascript(js, object: ValueCallback<String>{
                    override fun onReceiveValue(s: String?) {
                        if (s.equals("true", ignoreCase = true)) {
                            DialogsHelper()
                                .g1Dialog("Unable to complete login. Verify internet connection and credentials are correct.", "Logon Status", this@LogonADFSView)
                            setResult(RESULT_CANCELED, conIntent)
                        } else if (timesCalled == 0) {
                            SmartModModelHelper().setNewLoginStatus(true)
                        } else if (timesCalled == 1) {
                            SmartModModelHelper().setNewLoginStatus(false)
                        }
                    }
                })
            }
            pauseHandler()
            timeout = false
        }

        private fun pauseHandler() {
            pauseCounter++
            handler.postDelayed(r, 5000)
        }
    }

    inner class Javascriptinterface(internal var aContext: Context) {
        @JavascriptInterface
        fun doSomething(error: String): Boolean {
            SmartModModelHelper().setTransferError(error)
            return true
        }
    }
}
