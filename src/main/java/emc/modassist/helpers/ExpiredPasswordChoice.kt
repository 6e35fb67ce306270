/*
 * Shows the passwordchange layout with two tappable text lines. One opens an external web portal
 * in a browser and closes this screen. The other returns to the main screen, picking the portrait
 * or landscape version from a flag that SmartModModelHelper supplies once in onCreate. Both
 * handlers hide the soft keyboard before leaving.
 */
package emc.modassist.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.R
import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand

class ExpiredPasswordChoice : AppCompatActivity(){

    private lateinit var imm: InputMethodManager
    var viewPortraitFlag360dp = false

    override fun onCreate(savedInstanceState: Bundle?) {
        //call super classes onCreate function
        super.onCreate(savedInstanceState)

        setContentView(R.layout.passwordchange)
        val smartModModelHelper = SmartModModelHelper()
        viewPortraitFlag360dp = smartModModelHelper.getViewPortraitFlag360dp()

        //text fields
        val forgotLn = findViewById<TextView>(R.id.pwLn3A)
        val finishLn = findViewById<TextView>(R.id.pwLn3b)

        // LinkMovementMethod lets links inside this line's text respond to touches, in addition to
        // the click listener set below.
        finishLn.movementMethod = LinkMovementMethod.getInstance()

        forgotLn.setOnClickListener { v ->
            imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.acme-insurance.example/portal/default.asp?deviceSite=dm"))
            startActivity(intent)
            finish()
        }

        finishLn.setOnClickListener { v ->
            imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            // The landscape screen is the default, and MainView replaces it only when the 360dp
            // portrait flag read in onCreate is true.
            var intent = Intent(this, MainViewLand::class.java)
            if (viewPortraitFlag360dp) {
                intent = Intent(this, MainView::class.java)
            }
            startActivityForResult(intent, 0)
            finish()
        }
    }

    /**
     * No items are added here; returning true allows whatever menu the superclass built to be
     * shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        return true
    }
}
