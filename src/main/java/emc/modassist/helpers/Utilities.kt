/*
 * Collects helper actions that screens call on a Utilities instance: starting the file-save
 * dialog, opening a bundled page in a portrait or landscape viewer, reading a cookie, routing the
 * import flow by login state, and storing language, screen-size flags and Crashlytics identity.
 * Most methods read or write shared values through a fresh SmartModModelHelper per call, so what
 * they exchange passes through that helper rather than this class's fields. Only getImports fills
 * those fields.
 */
package emc.modassist.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

class Utilities : AppCompatActivity(){
    private lateinit var newUserType: String
    private var loginSuccessful: Boolean = false
    private var branches: Array<CharSequence> = arrayOf("")

    /**
     * Shows the file-name dialog only when write permission is already held; otherwise it only
     * requests permission, and no dialog appears on this call.
     */
    fun writeToSDCard(context: Activity, mView: Activity, fieldValueArray: Array<String>?) {
        checkExternalMedia()
        if (Permissions().checkWritePermissions(context)) {
            DialogsHelper().fileNameEntryDialog(context, mView, fieldValueArray)
        } else {
            Permissions().setPermissions(context)
        }
    }

    // True only when external storage is mounted writable
    fun checkExternalMedia(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    /**
     * Only the exact, case-sensitive value "portrait" opens WebViewer, so "Portrait" or
     * "landscape" both open WebViewerLand. Both viewers read this extra key as the URL to load.
     */
    fun showWebView(context: Context, assetsHtmlPathToLoad: String, orientation: String) {
        val i: Intent = if (orientation == "portrait") {
            Intent(context, WebViewer::class.java)
        } else {
            Intent(context, WebViewerLand::class.java)
        }
        i.putExtra("assetsHtmlPathToLoad", assetsHtmlPathToLoad)
        context.startActivity(i)
    }

    fun clearLogin() {
        SmartModModelHelper().setNewUserId("")
        SmartModModelHelper().setNewCookieFlag(false)
        SmartModModelHelper().setNewLoginStatus(false)
    }

    /**
     * Returns the value from the last pair whose text contains cookieName, or null when the site
     * has no cookies or none match. Example: cookies "a=1; sid=xyz" with name "sid" return "xyz".
     * The substring test also matches a pair named "oldsid".
     */
    fun getCookie(siteName: String, cookieName: String): String? {
        var cookieValue: String? = null
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(siteName)
        if (cookies != null) {
            val cookiePairs = cookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (pair in cookiePairs) {
                if (pair.contains(cookieName)) {
                    // Split at the first "=" only, so an empty value gives "".
                    val nameAndValue = pair.split("=".toRegex(), 2).toTypedArray()
                    cookieValue = nameAndValue[1]
                }
            }
        }
        return cookieValue
    }

    /**
     * A user who is not logged in sees the user selection dialog. A logged-in "employee", in any
     * letter case, gets the agent dialog, and any other logged-in type fetches account info.
     */
    fun getImports(activity: Activity) {
        loginSuccessful = SmartModModelHelper().getLoginStatus()
        newUserType = SmartModModelHelper().getUserType()
        branches = SmartModModelHelper().getBranches()
        if (loginSuccessful) {
            if (newUserType.equals("employee", ignoreCase = true)) {
                DialogsHelper().agentSelectDialog(activity, "")
            } else {
                RetrieveAccountInfo().run(activity)
            }
        } else {
            DialogsHelper().userSelectionDialog(activity)
        }
    }

    /**
     * Net effect: the saved exp mod becomes expMod, and the limited flag ends equal to limited
     * because it is reset to false first.
     */
    fun setGlobalModAndLimitedValues(expMod: String, limited: Boolean){
        SmartModModelHelper().setSavedExpMod(expMod)
        SmartModModelHelper().setNewLimited(false)
        if (limited) {
            SmartModModelHelper().setNewLimited(true)
        } else if (!limited) {
            SmartModModelHelper().setSavedExpMod(expMod)
        }
    }

    /**
     * An empty lang changes nothing. Otherwise the choice is saved, made the default locale and
     * applied to the base context's resources. Both API branches end in the same
     * updateConfiguration call.
     */
    fun changeLanguage(activity: Activity, lang: String) {
        if (lang.equals("", true)) {
            return
        }
        val myLocale = Locale(lang)
        setLanguage(activity, lang)
        Locale.setDefault(myLocale)
        val res = activity.baseContext.resources
        val conf = Configuration()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(myLocale)
            val context = activity.baseContext.createConfigurationContext(conf)
            res.updateConfiguration(conf, res.displayMetrics)
        } else {
            conf.setLocale(myLocale)
            res.updateConfiguration(conf, activity.baseContext.resources.displayMetrics)
        }
    }

    private fun setLanguage(activity: Activity, lang: String){
        val prefs = activity.getSharedPreferences("CommonPrefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("Language", lang)
        editor.apply()
    }

    /**
     * Buckets the device by smallest width in dp. A width of 360 sets the portrait and 360dp
     * flags, and sets long height only when the screen is taller than 800 pixels. A width of 720
     * sets only the 7-inch flag, and 800 or more, or a negative width, sets only the 10-inch flag.
     */
    fun setScreenSizeValues(activity: Activity) {
        val sw = activity.resources.configuration.smallestScreenWidthDp
        var isPortrait = false
        var viewHeightIsLong = false
        var viewIs7Inch = false
        var viewIs10Inch = false
        if (sw in 0..599){
            isPortrait = true
            try {
                viewHeightIsLong = activity.resources.displayMetrics.heightPixels > 800
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (sw in 600..799) {
            viewIs7Inch = true
        } else {
            viewIs10Inch = true
        }
        SmartModModelHelper().setViewPortraitFlag(isPortrait)
        SmartModModelHelper().setViewHeightIsLong(viewHeightIsLong)
        SmartModModelHelper().setViewPortraitFlag360dp(isPortrait)
        SmartModModelHelper().setViewIs7InchFlag600dp(viewIs7Inch)
        SmartModModelHelper().setViewIs10InchFlag800dp(viewIs10Inch)
    }

    /**
     * The first run creates and stores an id, a fixed app-version string and the OS release. Every
     * run then sends those stored values and the current country to Crashlytics, so they keep
     * describing the first install.
     */
    fun checkAndSetupCrashlytics(activity: Activity) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
        var crashlyticsUserId = sharedPref.getString("crashlyticsUserId", null)
        if (crashlyticsUserId == null) {
            // Id format: a yyyy-MM-dd date, a hyphen, and a random number from 0 to 99999.
            crashlyticsUserId = (dateToString(Date()) + "-" + Random().nextInt(100000))
            try {
                val editor = sharedPref.edit()
                editor.putString("crashlyticsUserId", crashlyticsUserId)
                editor.putString("original_app_version", "4.0.5")
                editor.putString("original_os_version", Build.VERSION.RELEASE)
                editor.apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A missing recorded value makes !! throw; the catch prints the error and the keys after
        // it go unsent.
        try {
            val originalAppVersion = sharedPref.getString("original_app_version", null)
            val originalOsVersion = sharedPref.getString("original_os_version", null)

            FirebaseCrashlytics.getInstance().setUserId(crashlyticsUserId)
            FirebaseCrashlytics.getInstance().setCustomKey("original_app_version", originalAppVersion!!)
            FirebaseCrashlytics.getInstance().setCustomKey("original_os_version", originalOsVersion!!)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FirebaseCrashlytics.getInstance().setCustomKey("current_country", activity.applicationContext.resources.configuration.locales[0].country)
            } else {
                FirebaseCrashlytics.getInstance().setCustomKey("current_country", activity.applicationContext.resources.configuration.locale.country)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null date gives null. Locale.US keeps the format fixed after changeLanguage alters the
     * default locale.
     */
    private fun dateToString(date: Date?): String? {
        return date?.let {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it)
        }
    }
}
