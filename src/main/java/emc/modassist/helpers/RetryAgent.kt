package emc.modassist.helpers

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand

/**
 * Reopens the main view with retry="true", which its onResume reads to show the agent select
 * dialog again.
 */
class RetryAgent : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = if (SmartModModelHelper().getViewPortraitFlag()) {
            Intent(this, MainView::class.java)
        } else {
            Intent(this, MainViewLand::class.java)
        }
        intent.putExtra("retry", "true")
        startActivity(intent)
        finish()
    }
}
