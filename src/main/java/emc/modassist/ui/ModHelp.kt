/*
 * Shows the help screen, picking one of four layouts from the screen-size flag and the display
 * version, making the help links clickable and wiring the toolbar's up button to close the
 * activity. The layout must be set before the link and toolbar lookups in onCreate. Every layout
 * variant needs a desc_helpLine8 view, because a missing one makes the setMovementMethod call
 * throw.
 */
package emc.modassist.ui

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import emc.modassist.R
import emc.modassist.helpers.SmartModModelHelper

class ModHelp : AppCompatActivity() {
    private var viewPortraitFlag360dp = false        //= true when standard portrait mode

    public var versionDisplay: Int = 0;

    public var toolbar: Toolbar? = null
    private var keyboardUp = false

    public var actionBar: ActionBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        viewPortraitFlag360dp = SmartModModelHelper().getScreenSizes()[1]
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()
        // When the flag is false the screen is locked to landscape. In either orientation, version
        // 1 takes the plain layouts and any other version takes the _ind variants.
        if (!viewPortraitFlag360dp) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            if (versionDisplay == 1) {
                setContentView(R.layout.mod_helpscreen_land)
            } else {
                setContentView(R.layout.mod_helpscreen_land_ind)
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            if (versionDisplay == 1) {
                setContentView(R.layout.mod_helpscreen)
            } else {
                setContentView(R.layout.mod_helpscreen_ind)
            }
        }

        // make the links in the help text clickable
        findViewById<TextView>(R.id.desc_helpLine8).setMovementMethod(LinkMovementMethod.getInstance())

        toolbar = findViewById(R.id.toolbar_layout)
        // setSupportActionBar is skipped when the layout has no toolbar, so supportActionBar can
        // be null, and the up-button setup is then skipped too.
        if (toolbar != null)
            setSupportActionBar(toolbar)
        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayShowHomeEnabled(true)
            actionBar!!.setHomeButtonEnabled(true)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        keyboardUp = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up button is hidden and the bar is recolored before finish(). Control then
                // still falls through to super, whose result is returned, while any other item
                // returns false without reaching super.
                supportActionBar!!.setHomeButtonEnabled(false)
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this,
                            R.color.blueGray
                        )
                    )
                )
                finish()
            }
            else -> return false
        }
        return super.onOptionsItemSelected(item)
    }
}
