package emc.modassist

import android.Manifest
import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View

import androidx.core.content.FileProvider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.nio.file.Files

/** Job 16: Email on a result screen, its HTML body per state family, shared through the FileProvider. */
class EmailTest : MenuJobTest() {

    @Before
    fun deviceFiles() {
        // On a device the app's folder under external storage is the one the FileProvider serves
        // (external-files-path); Robolectric keeps two folders, so the device's link is made here.
        files.parentFile!!.mkdirs()
        Files.createSymbolicLink(files.toPath(), RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.toPath())
        // A new process starts with FileProvider's root cache empty, as AppTest does for the app's state.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Email from [screen] with company and notes; returns the shared URI and the body written for it. */
    private fun email(screen: Activity): Pair<Uri, String> {
        menu(screen, R.id.Email)
        assertTrue(dialogTexts().contains("[Company Name Entry:] [Notes Entry:]"))
        type("Acme", "Call Monday")
        press(BUTTON_POSITIVE)
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("SmartMod Analysis - Acme", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val uri = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        val body = File(files, "SmartModEmail/${uri.lastPathSegment}").readText()
        assertTrue(body.contains("Acme") && body.contains("Notes: Call Monday"))
        return uri to body
    }

    /** Each of the body's eleven estimate rows shows the losses and mod the estimate screen shows. */
    private fun assertEstimateRows(body: String, estimate: Activity) {
        val rows = Regex("<tr><td>([^<]*)</td><td>([^<]*)</td><td>([^<]*)</td></tr>").findAll(body).toList()
        assertEquals(11, rows.size)
        rows.forEach { row -> assertTrue(row.value, texts(estimate).contains("[${row.groupValues[2]}] [${row.groupValues[3]}")) }
    }

    private fun estimate(calc: Activity): Activity {
        calc.findViewById<View>(R.id.button_ModEstimate).performClick()
        idle()
        return next(calc)!!
    }

    @Test
    fun emailAsksPermissionThenSharesTheBodyAsAContentUri() {
        val main = home()
        fill(main, *NCCI)
        val calc = calculate(main)
        menu(calc, R.id.Email)
        assertEquals(112, shadowOf(calc).lastRequestedPermission.requestCode)
        grant()
        calc.onRequestPermissionsResult(112, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(dialogTexts().contains("[Company Name Entry:]"))
        top().dismiss()
        val (uri, body) = email(calc)
        assertEquals("content://com.emcins.smartmodprovider/files/SmartModEmail/Email_v1.html", uri.toString())
        assertEquals(body, calc.contentResolver.openInputStream(uri)!!.reader().readText())
        assertTrue(body.contains("State: NCCI States"))
        assertTrue(body.contains("<td>Minimum mod</td><td>0.28</td>"))
        assertEstimateRows(body, estimate(calc))
    }

    @Test
    fun resultWithNoExpectedLossesShowsInfinityAndStillEmails() {
        grant()
        val main = state(home(), 6)
        fill(main, "100", "50", "0", "0", "0.5", "0")
        val calc = calculate(main)
        assertTrue(texts(calc).contains("[Experience mod] [∞]"))
        assertTrue(email(calc).first.toString().endsWith("/Email_v1.html"))
    }

    @Test
    fun bodyNamesTheStateAndCarriesItsFiguresPerFamily() {
        grant()
        var main = home()
        // The V1 template: a listed state (two decimals) and New Jersey (three, final adjusted losses).
        for ((item, values, name) in listOf(Triple(6, MN, "Minnesota"), Triple(7, NJ, "New Jersey"))) {
            main = state(main, item)
            fill(main, *values)
            val est = estimate(calculate(main))
            val (uri, body) = email(est)
            assertTrue(uri.toString().endsWith("/Email_v1.html"))
            assertTrue(body.contains("State: $name"))
            assertEstimateRows(body, est)
        }
        assertTrue(File(files, "SmartModEmail/Email_v1.html").readText().contains("<th>Final Adjusted Losses</th>"))

        // V2: Pennsylvania's mods as its result screen shows them.
        main = state(main, 10)
        fill(main, *PA)
        val pa = calculate(main)
        val (paUri, paBody) = email(pa)
        assertTrue(paUri.toString().endsWith("/Email_v2.html"))
        assertTrue(paBody.contains("State: Pennsylvania"))
        val mods = Regex("<tr><td>([^<]*)</td><td>([^<]*)</td></tr>").findAll(paBody).toList()
        assertEquals(8, mods.size)
        mods.filter { it.groupValues[1] != "Prior year mod" }
            .forEach { assertTrue(it.value, texts(pa).contains("[${it.groupValues[1]}] [${it.groupValues[2]}]")) }

        // V4: California from saved inputs, its estimate in percent.
        saved.mkdirs()
        File(saved, "ca").writeText("41,30000,10000,25000,8000,0.5,0.4,false,,\n")
        menu(main, R.id.openSavedInputs)
        pick(0)
        val ca = next(main)!!
        ok()
        val caEst = estimate(calculate(ca))
        val (caUri, caBody) = email(caEst)
        assertTrue(caUri.toString().endsWith("/Email_v4.html"))
        assertTrue(caBody.contains("State: California"))
        assertEstimateRows(caBody, caEst)
        // A second Email from the same screen writes the same figures.
        assertEquals(caBody, email(caEst).second)
    }
}
