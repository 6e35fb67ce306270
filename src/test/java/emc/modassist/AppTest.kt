package emc.modassist

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import emc.modassist.model.SmartModModel
import emc.modassist.ui.DeviceCheck

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

import java.lang.reflect.Modifier
import java.time.Duration

/**
 * What every test shares: the app's process state back at its start, the device's part of the
 * host (mounted storage), and reading what a screen or dialog shows.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun freshProcess() {
        // Robolectric keeps static state between tests; a new process starts from these values.
        val fields = SmartModModel::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
        fields.forEach { it.isAccessible = true }
        if (initial.isEmpty()) fields.forEach { initial[it.name] = it.get(null) }
        fields.forEach { it.set(null, initial[it.name]) }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Starts the app at its launcher activity; accepts the EULA when it shows. */
    fun startApp(): Activity {
        val splash = Robolectric.buildActivity(DeviceCheck::class.java).setup().get()
        idle(2500)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        return next(splash)!!
    }

    /** Builds and shows the activity that [from] started last, as the system would. */
    fun next(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        idle()
        return activity
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun texts(view: View): String = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) "[${view.text}] " else ""
        is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun dialogTexts() = dialog()?.let { texts(it.window!!.decorView) } ?: ""

    companion object {
        private val initial = HashMap<String, Any?>()
    }
}
