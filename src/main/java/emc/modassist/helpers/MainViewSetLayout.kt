package emc.modassist.helpers

import android.app.Activity
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.R

@Suppress("SameParameterValue")
class MainViewSetLayout : AppCompatActivity() {

    // calling set layout function for setting/creating prior to setup of elements and commands
    private var newVersionDisplay = 1

    /**
     * If either flag is true, the "long" variant of each layout is used.
     */
    fun run(activity: Activity, viewPortraitFlag360dp:Boolean,viewHeightIsLong:Boolean, ) {

        // set content to mainView
        activity.setContentView(R.layout.activity_main)

        // Reads the model stored by MainViewSelectAndDisplay before this activity was started.
        newVersionDisplay = SmartModModelHelper().getNewVersionDisplay()

        // employ model/new version of tool
        //REGULAR AND PA TOOL
        if (newVersionDisplay == 1) {
            //check for portrait width view/profile
            if (viewPortraitFlag360dp || viewHeightIsLong) {
                activity.setContentView(R.layout.activity_main_long)

            } else {
                activity.setContentView(R.layout.activity_main)
            }
        } else if (20 <= newVersionDisplay && 29 >= newVersionDisplay) {
            //SMARTPA AND DE
            //note for 360dp width with 640dp height hold however alt plain
            //portrait is 360 by 640 to considerable extent
            //check for portrait width view/profile
            if (viewPortraitFlag360dp || viewHeightIsLong) {
                activity.setContentView(R.layout.activity_main_long_v2)
            } else {
                activity.setContentView(R.layout.activity_main_v2)
            }
            //display correct title/heading
            if (newVersionDisplay == 21) {
                // The title lookup must come after setContentView, since the view is found in the
                // layout just set. In 20–29, only 21 gets this title.
                val title: TextView = activity.findViewById(R.id.titleV2)
                title.setText(R.string.modSheet_pa)
            } else {
                //will be DE
                val title: TextView = activity.findViewById(R.id.titleV2)
                // Every other value from 20 to 29 gets this title.
                title.setText(R.string.modSheet_de)
            }
        } else if (30 <= newVersionDisplay && 39 >= newVersionDisplay) {
                //SMARTPA 3-MN,MI,WI,NY,NC,IN,MA - same calc
                //note for 360dp width with 640dp height hold however alt plain
                //portrait is 360 by 640 to considerable extent
                //check for portrait width view/profile
                if (viewPortraitFlag360dp || viewHeightIsLong) {
                    activity.setContentView(R.layout.activity_main_long_v3)
                } else {
                    activity.setContentView(R.layout.activity_main_v3)
                }
                //display correct title/heading
                val title: TextView = activity.findViewById(R.id.titleV3)
                // For 30, 38 and 39, the title the v3 layout already has is left unchanged.
                when (newVersionDisplay) {
                    31 -> title.setText(R.string.modSheet_mn)
                    32 -> title.setText(R.string.modSheet_mi)
                    33 -> title.setText(R.string.modSheet_wi)
                    34 -> title.setText(R.string.modSheet_ny)
                    35 -> title.setText(R.string.modSheet_nc)
                    36 -> title.setText(R.string.modSheet_in)
                    37 -> title.setText(R.string.modSheet_ma)
                    else -> {
                    }
                }

            } else if (newVersionDisplay == 41){
                 //SMARTPA 4-CA
                //note for 360dp width with 640dp height hold however alt plain
                //portrait is 360 by 640 to considerable extent
                //check for portrait width view/profile
                if (viewPortraitFlag360dp || viewHeightIsLong) {
                    activity.setContentView(R.layout.activity_main_long_v4)
                } else {
                    activity.setContentView(R.layout.activity_main_v4)
                }
                //display correct title/heading
                val title: TextView = activity.findViewById(R.id.titleV4)
                title.setText(R.string.modSheet_ca)
                // Model 41 still shows its layout and title, then shows this dialog on top.
                ChoiceFunction().passedFunction(99, activity)
                DialogsHelper().genericDialog(activity,
                    "California's experience mod calculation was modified in January 2019." +
                    "Due to this change, California calculations are disabled until the " +
                    "SmartMod App can be updated.We are currently working on this " +
                    "update. You can still view your saved calculations from before 2019," +
                    "but you cannot update your inputs or save any changes to saved entries " +
                    "at this time. We apologize for any inconvenience.", "California Analysis Disabled", Unit)

            } else if (newVersionDisplay == 51){
                //SMARTPA 5-NJ
                //note for 360dp width with 640dp height hold however alt plain
                //portrait is 360 by 640 to considerable extent
                //check for portrait width view/profile
                if (viewPortraitFlag360dp || viewHeightIsLong) {
                    activity.setContentView(R.layout.activity_main_long_v5)
                } else {
                    activity.setContentView(R.layout.activity_main_v5)
                }
                //display correct title/heading
                    val title: TextView = activity.findViewById(R.id.titleV5)
                    title.setText(R.string.modSheet_nj)

            } else if (newVersionDisplay == 0){
                // Model 0 always uses the long layout, whatever the two flags say.
                activity.setContentView(R.layout.activity_main_long)

            }
        }
    }
