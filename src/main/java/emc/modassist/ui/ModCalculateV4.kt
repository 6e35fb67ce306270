/*
 * Shows a results screen for a mod calculation. It takes a string array from the launching intent,
 * and the presenter and interactor turn it into a numeric array that comes back through
 * returnCalcArray. Labels are then filled with whole-number percentages and raw values. Order
 * matters in onCreate: the layout must be set before views are bound, and calcArray must be
 * delivered before setFieldValues reads it. The estimate button packs the shown texts and the
 * original array into an intent for ModEstimateV4, and the tips button opens a bundled help page.
 */
package emc.modassist.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar

import emc.modassist.R
import emc.modassist.helpers.CalculateHelper
import emc.modassist.helpers.MenuHelper
import emc.modassist.helpers.SmartModModelHelper
import emc.modassist.helpers.Utilities
import emc.modassist.interactors.ModCalculateV4InterActor
import emc.modassist.presenters.IModCalcV4Presenter
import emc.modassist.presenters.ModCalculateV4Presenter

import java.text.DecimalFormat
import java.text.NumberFormat

class ModCalculateV4 : MenuHelper("Calc"), IModCalcV4Presenter {

    var actionBar: ActionBar? = null
    /**
     * Raw strings from the launching screen; indices 0 through 5 are read directly, so it must
     * hold at least six entries.
     */
    private var fieldValueArray: Array<String>? = null
    private lateinit var experienceModText: TextView
    private lateinit var lossFreeRatingText: TextView
    private lateinit var controllableModText: TextView
    private lateinit var averageModText: TextView
    private lateinit var saved1Text: TextView
    private lateinit var saved2Text: TextView
    private lateinit var saved3Text: TextView
    private lateinit var saved4Text: TextView
    private lateinit var saved5Text: TextView
    private lateinit var saved6Text: TextView
    private lateinit var saved7Text: TextView
    private lateinit var saved8Text: TextView
    private lateinit var saved9Text: TextView
    private val calcHelper = CalculateHelper()
    private lateinit var presenter: ModCalculateV4Presenter
    private lateinit var interActor: ModCalculateV4InterActor
    /**
     * Assigned only by returnCalcArray; setFieldValues reads indices 0 through 5, so it must
     * arrive with six values before that method runs.
     */
    private lateinit var calcArray: Array<Double>
    /**
     * Whole-number percentage without the percent sign, kept so createIntent can forward it.
     */
    private lateinit var experienceModValue: String
    /**
     * Same as experienceModValue but for the controllable mod, also forwarded without the percent
     * sign.
     */
    private lateinit var controlMod: String


    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        super.takeInContext(this)
        // The !! makes onCreate throw if the activity was started with no extras at all.
        fieldValueArray = intent.extras!!.getStringArray("fieldValueArray")
        setContentView(R.layout.mod_calculate_v4)
        // The presenter gets this activity as its IModCalcV4Presenter target, which is how
        // returnCalcArray is reached.
        presenter = ModCalculateV4Presenter(this)
        interActor = ModCalculateV4InterActor(presenter)
        setClassProperties()
        setFieldVariables()
        // Must come after setFieldVariables, since it writes into the TextViews bound there.
        setFieldValues()

        val buttonEstimate = findViewById<Button>(R.id.button_ModEstimate)
        val buttonTips = findViewById<Button>(R.id.button_Tips)

        buttonEstimate.setOnClickListener {
            val intent = createIntent(this, fieldValueArray!!)
            // Request code 0; the intent carries the text currently shown, so it reflects
            // setFieldValues output.
            startActivityForResult(intent, 0)
        }

        buttonTips.setOnClickListener {
            Utilities().showWebView(this, "file:///android_asset/more_info/tips.html",
                    "portrait")
        }
    }

    private fun setFieldVariables() {
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()

        // Only the value 41 swaps in the alternate title string; any other value keeps the
        // layout's default title.
        if (versionDisplay == 41) {
            val scopeToDisplay = findViewById<TextView>(R.id.calcTitleV4)
            scopeToDisplay.text = getString(R.string.modCalcCA)
        }

        experienceModText = findViewById(R.id.sevenTwo)
        lossFreeRatingText = findViewById(R.id.eightTwo)
        controllableModText = findViewById(R.id.nineTwo)
        averageModText = findViewById(R.id.tenTwo)

        saved1Text = findViewById(R.id.twelveOne)
        saved2Text = findViewById(R.id.twelveTwo)
        saved3Text = findViewById(R.id.twelveThree)
        saved4Text = findViewById(R.id.twelveFour)
        saved5Text = findViewById(R.id.twelveFive)
        saved6Text = findViewById(R.id.twelveSix)
        saved7Text = findViewById(R.id.twelveSeven)
        saved8Text = findViewById(R.id.twelveEight)
        saved9Text = findViewById(R.id.twelveNine)

    }


    private fun setFieldValues() {
        // Relies on the presenter calling returnCalcArray before this returns, otherwise the first
        // calcArray read throws because the property is lateinit.
        presenter.loadCalcArray(interActor,fieldValueArray!!)
        val format = NumberFormat.getNumberInstance()
        // Pattern "#0" drops all decimals with rounding, e.g. a ratio of 0.8765 times 100 gives
        // 87.65, shown as "88".
        val df = DecimalFormat("#0")
        format.maximumFractionDigits = 0
        format.maximumFractionDigits = 2

        experienceModValue = df.format(calcHelper.CalculateV4().
                determineExperienceMod(calcArray[0], calcArray[1], calcArray[2],
                        calcArray[3], calcArray[4], calcArray[5]) * 100)
        experienceModText.text = "$experienceModValue%"


        // Unlike the two mod values, the loss free rating uses only values 2 through 5.
        lossFreeRatingText.text = df.format(calcHelper.CalculateV4().determineLossFreeRating(
                calcArray[2], calcArray[3], calcArray[4], calcArray[5]) * 100) + "%"

        controlMod = df.format(calcHelper.CalculateV4().determineControllableMod
        (calcArray[0], calcArray[1], calcArray[2], calcArray[3], calcArray[4],
                calcArray[5]) * 100)
        controllableModText.text = ("$controlMod%")

        // Fixed label, not computed from the inputs.
        averageModText.text = "100%"


        // The nine saved labels mix raw input strings with computed numbers that carry no percent
        // sign; loadHiddenArray copies them in this order.
        saved1Text.text = fieldValueArray!![4]

        // Ratable excess is not multiplied by 100, so it is shown as a rounded amount rather than
        // a percentage.
        saved2Text.text = df.format(calcHelper.CalculateV4().determineRatableExcess(
                calcArray[0], calcArray[1], calcArray[5]))


        saved3Text.text = df.format(calcHelper.CalculateV4().determineExperienceMod(
                calcArray[0], calcArray[1], calcArray[2], calcArray[3],
                calcArray[4], calcArray[5]) * 100)

        saved4Text.text = fieldValueArray!![2]

        saved5Text.text = fieldValueArray!![3]

        saved6Text.text = df.format(calcHelper.CalculateV4().determineControllableMod(
                calcArray[0], calcArray[1], calcArray[2], calcArray[3],
                calcArray[4], calcArray[5]) * 100)

        saved7Text.text = fieldValueArray!![5]

        saved8Text.text = fieldValueArray!![0]

        saved9Text.text = fieldValueArray!![1]


    }


    private fun createIntent(context: Context, fieldValueArray: Array<String>): Intent {

        // Reads the saved labels, so this only gives filled values once setFieldValues has run.
        val hiddenArray = loadHiddenArray()
        val sendIntent = Intent(context, ModEstimateV4::class.java)

        // Pass the field variables to the next class
        sendIntent.putExtra("firstCalculateField", findViewById<TextView>(R.id.twelveNine).text.toString())
        // These IDs are the views bound in setFieldVariables: twelveNine is saved9Text, twelveTwo
        // is saved2Text, and nineTwo and sevenTwo show the controllable and experience mods with
        // the percent sign, while the two extras below carry the same numbers without it.
        sendIntent.putExtra("secondCalculateField", findViewById<TextView>(R.id.twelveTwo).text.toString())
        sendIntent.putExtra("editText3Entry", findViewById<TextView>(R.id.nineTwo).text.toString())
        sendIntent.putExtra("editText4Entry", findViewById<TextView>(R.id.sevenTwo).text.toString())

        sendIntent.putExtra("controllableMod", controlMod)
        sendIntent.putExtra("experienceMod", experienceModValue)

        sendIntent.putExtra("hiddenArray", hiddenArray)
        sendIntent.putExtra("fieldValueArray", fieldValueArray)
        return sendIntent
    }

    private fun loadHiddenArray(): Array<String?> {
        // Nine slots, where index i holds the text of saved(i+1)Text.
        val hiddenArray = arrayOfNulls<String>(9)
        hiddenArray[0] = saved1Text.text.toString()
        hiddenArray[1] = saved2Text.text.toString()
        hiddenArray[2] = saved3Text.text.toString()
        hiddenArray[3] = saved4Text.text.toString()
        hiddenArray[4] = saved5Text.text.toString()
        hiddenArray[5] = saved6Text.text.toString()
        hiddenArray[6] = saved7Text.text.toString()
        hiddenArray[7] = saved8Text.text.toString()
        hiddenArray[8] = saved9Text.text.toString()
        return hiddenArray
    }

    /**
     * Callback from the presenter during loadCalcArray; it only stores the array, and nothing is
     * redrawn here.
     */
    override fun returnCalcArray(returnedArray: Array<Double>) {
        calcArray = returnedArray
    }
}
