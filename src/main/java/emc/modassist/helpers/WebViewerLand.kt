/*
 * Landscape variant of the page viewer, with the same toolbar, extra, WebView settings and link
 * handling as WebViewer. It differs in two ways: it forces an orientation only when the device is
 * in portrait or square orientation, and its string-based link callback returns true. showWebView
 * opens it for any orientation value other than "portrait".
 */
package emc.modassist.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import emc.modassist.R

class WebViewerLand : AppCompatActivity() {
    private var assetsHtmlPathToLoad: String? = null
    private lateinit var webView: WebView
    var toolbar: Toolbar? = null
    lateinit var activity: Activity
    var actionBar: ActionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait switches to landscape and square to reverse landscape. When the device is
        // already landscape or undefined, no orientation is requested.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_SQUARE) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }

        super.onCreate(savedInstanceState)

        activity = this
        setContentView(R.layout.modassist_webview)

        toolbar = findViewById<Toolbar>(R.id.toolbar_layout)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setLogo(R.drawable.ic_launcher)
        }

        val extras = intent.extras

        // Throws when the Intent has no extras. A missing key yields null, which is then passed to
        // loadUrl.
        assetsHtmlPathToLoad = extras!!.getString("assetsHtmlPathToLoad")

        webView = findViewById(R.id.modassist_webView)
        webView.webViewClient = object : WebViewClient() {
            // Nullable older overload: the safe call skips loading when view is null, and
            // returning true means only this loadUrl call handles the link.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Any URL containing "mailto:" goes to a mail app when one resolves and is never
                // loaded in the view. An ActivityNotFoundException is swallowed, so the tap does
                // nothing.
                if (request.url.toString().contains("mailto:")) {
                    try {
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.data = Uri.parse(request.url.toString())
                        if (intent.resolveActivity(activity.packageManager) != null) {
                            startActivity(intent)
                        }
                    } catch (ex: ActivityNotFoundException) {
                    }
                    return true
                }
                view.loadUrl(request.url.toString())
                return true
            }
        }
        webView.clearHistory()

        // NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
        webView.clearCache(true)

        webView.settings.domStorageEnabled = true
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        // LOAD_NO_CACHE plus clearCache(true) make every load skip cached copies.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.loadUrl(assetsHtmlPathToLoad)
    }

    /**
     * Returns false after the default handling, so the activity never claims the touch.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        super.onTouchEvent(ev)
        return false
    }

}
