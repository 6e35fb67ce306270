package emc.modassist.helpers

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand

@Suppress("PrivatePropertyName", "UNUSED_PARAMETER")
class StateSelect : AppCompatActivity() {

    private var newViewPortraitFlag = false

    fun run(item: Int, context: Activity, callType: String) {

        // Items outside 1..11 fall to the empty else branch, so versionDisplay stays 1 and version
        // display 1 is stored before the view switch.
        var versionDisplay = 1
        var mainViewIntent = Intent(context, MainViewLand::class.java)
        // Each SmartModModelHelper() call builds a new presenter and interactor pair.
        newViewPortraitFlag = (SmartModModelHelper().getViewPortraitFlag())
        // Portrait opens MainView. Otherwise the landscape MainViewLand set above is kept.
        if (newViewPortraitFlag)  { mainViewIntent = Intent(context, MainView::class.java) }
            // Map the selected item to its version display code
            when (item) {
                1     -> versionDisplay = 41
                2     -> versionDisplay = 22
                3     -> versionDisplay = 36
                4     -> versionDisplay = 37
                5     -> versionDisplay = 32
                6     -> versionDisplay = 31
                7     -> versionDisplay = 51
                8     -> versionDisplay = 34
                9     -> versionDisplay = 35
                10    -> versionDisplay = 21
                11    -> versionDisplay = 33
                else  -> {}
            }

        if (versionDisplay != 41) {
            SmartModModelHelper().setNewVersionDisplay(versionDisplay)
            // The calling activity is finished after the new view starts, so it does not remain
            // underneath it.
            context.startActivity(mainViewIntent)
            context.finish()
        } else {
            // Code 41 cannot be switched to; show a notice instead
            // This activity is passed here, not the calling context.
            ChoiceFunction().passedFunction(99,this)
            DialogsHelper().genericDialog(context,
                    "California's experience mod calculation was modified in January 2019. Due to this change, switching to California is disabled until the SmartMod App can be updated.",
                    "Switching to California Disabled", Unit)


        }
    }
}
