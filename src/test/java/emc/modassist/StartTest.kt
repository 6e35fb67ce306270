/*
 * Checks the start through DeviceCheck with Robolectric's clock advanced by hand. Accepting the
 * EULA stores eula_version_4 in the default shared preferences and starts MainView. A second start
 * with that flag shows no dialog and goes straight on. A run under the French qualifier checks
 * that the resources come up in English.
 */
package emc.modassist

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

import emc.modassist.ui.DeviceCheck
import emc.modassist.ui.MainView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 1: splash, EULA, main view; a second start skips the EULA. */
class StartTest : AppTest() {

    @Test
    fun eulaAcceptOpensMainViewAndSecondStartSkipsIt() {
        val splash = Robolectric.buildActivity(DeviceCheck::class.java).setup().get()
        // No dialog at 2000 ms but the EULA at 2500 ms, so the splash delay falls in between.
        idle(2000)
        assertNull(dialog())
        idle(500)
        val eula = dialog() as AlertDialog
        assertTrue(dialogTexts().contains("End User License Agreement"))
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("eula_version_4", false))
        assertEquals(MainView::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        val again = Robolectric.buildActivity(DeviceCheck::class.java).setup().get()
        // The same 2500 ms now ends at MainView with no EULA, because the flag stored above
        // persists.
        idle(2500)
        assertNull(dialog())
        assertEquals(MainView::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(qualifiers = "fr")
    fun startSetsTheAppsResourcesToEnglish() {
        val splash = Robolectric.buildActivity(DeviceCheck::class.java).setup().get()
        assertEquals("en", splash.resources.configuration.locales[0].language)
    }
}
