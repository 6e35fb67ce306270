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

        // Items outside 1..11 fall to the empty else branch, so n stays 1 and version display 1 is
        // stored before the view switch.
        var n = 1
        var i = Intent(context, MainViewLand::class.java)
        // Each SmartModModelHelper() call builds a new presenter and interactor pair.
        newViewPortraitFlag = (SmartModModelHelper().getViewPortraitFlag())
        // Portrait opens MainView. Otherwise the landscape MainViewLand set above is kept.
        if (newViewPortraitFlag)  { i = Intent(context, MainView::class.java) }
            // Map the selected item to its version display code
            when (item) {
                1     -> n = 41
                2     -> n = 22
                3     -> n = 36
                4     -> n = 37
                5     -> n = 32
                6     -> n = 31
                7     -> n = 51
                8     -> n = 34
                9     -> n = 35
                10    -> n = 21
                11    -> n = 33
                else  -> {}
            }

        if (n != 41) {
            SmartModModelHelper().setNewVersionDisplay(n)
            // The calling activity is finished after the new view starts, so it does not remain
            // underneath it.
            context.startActivity(i)
            context.finish()
        } else {
            // Code 41 cannot be switched to; show a notice instead
            val choiceF = ChoiceFunction()
            // This activity is passed here, not the calling context.
            choiceF.passedFunction(99,this)
            DialogsHelper().genericDialog(context,
                    "California's experience mod calculation was modified in January 2019. Due to this change, switching to California is disabled until the SmartMod App can be updated.",
                    "Switching to California Disabled", Unit)


        }
    }
}
