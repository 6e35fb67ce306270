/*
 * Serves as a splash screen. onCreate records screen-size flags, turns Firebase crash and
 * analytics collection on only for release builds, clears session cookies, forces English and
 * resets the import flag, then shows a portrait or landscape splash layout. After 2.5 seconds a
 * timer reads the stored EULA acceptance and either shows the EULA dialog or opens the matching
 * main screen and finishes. The flags are read back from SmartModModelHelper, so
 * setScreenSizeValues has to run first.
 */
package emc.modassist.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import emc.modassist.BuildConfig
import emc.modassist.R
import emc.modassist.helpers.SmartModModelHelper
import emc.modassist.helpers.Utilities

class DeviceCheck : AppCompatActivity() {
    private var viewPortraitFlag = false
    var viewPortraitFlag360dp = false
    var viewHeightIsLong = false
    private var viewIs7InchFlag600dp = false
    private var viewIs10InchFlag800dp = false
    /**
     * Sent unchanged as the versionDisplay extra to whichever main screen is started.
     */
    var versionDisplay = 1
    val activity: emc.modassist.ui.DeviceCheck = this
    val context = activity
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utilities().setScreenSizeValues(activity)

        if (BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) {
// Enable analytics
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
            Utilities().checkAndSetupCrashlytics(this)
        } else {
// Disable crash reporting for other builds
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        }
        // Dropping session cookies means a later web login starts without a leftover session.
        CookieManager.getInstance().removeSessionCookies(null)
        Utilities().changeLanguage(activity, "en")
        SmartModModelHelper().setIfImported(false)
        // The no-title feature has to be requested before any content view is set, which is why
        // this runs before displaySplashScreen calls setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The list is read by position: portrait, portrait 360dp, long height, 7-inch 600dp and
        // 10-inch 800dp flags.
        val screenSizes = SmartModModelHelper().getScreenSizes()
        viewPortraitFlag = screenSizes[0]
        viewPortraitFlag360dp = screenSizes[1]
        viewHeightIsLong = screenSizes[2]
        viewIs7InchFlag600dp = screenSizes[3]
        viewIs10InchFlag800dp = screenSizes[4]
        displaySplashScreen()
    }

    private fun displaySplashScreen() {
        viewPortraitFlag = SmartModModelHelper().getViewPortraitFlag()
        viewPortraitFlag360dp = SmartModModelHelper().getViewPortraitFlag360dp()
        // Either portrait flag selects the portrait layout, and only both false gives the
        // landscape one.
        if (viewPortraitFlag || viewPortraitFlag360dp) {
            activity.setContentView(R.layout.splashscreen)
        } else {
            activity.setContentView(R.layout.splashscreen_land)
        }
        // The timer runs 2500 ms with 1000 ms ticks that do nothing, so onFinish fires once, about
        // 2.5 seconds after start.
        object : CountDownTimer(2500, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                // A missing key counts as not accepted, so the dialog appears until the preference
                // is stored as true.
                val eula = prefs.getBoolean("eula_version_4", false)
                SmartModModelHelper().setAcceptEula(eula)
                if (!eula) {
// Accept EULA.
                    AcceptEula(context, activity).show()
                } else {
                    val intent = if (!viewPortraitFlag360dp && !viewPortraitFlag) {
                        Intent(baseContext, emc.modassist.ui.MainViewLand::class.java)
                    } else {
                        Intent(baseContext, emc.modassist.ui.MainView::class.java)
                    }
                    intent.putExtra("versionDisplay", versionDisplay)
                    activity.startActivity(intent)
                    // Finishing removes the splash from the back stack, so Back from the main
                    // screen does not return here.
                    finish()
                }
            }
        }.start()
    }
}
