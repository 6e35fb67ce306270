/*
 * Shows a worked experience-mod calculation screen. It takes a string array of inputs, an incoming
 * mod and a modified flag from the launching intent. It then asks the presenter to turn the inputs
 * into a numeric array, which comes back through returnCalcArray, and fills the actual loss,
 * expected loss and mod rows from CalculateHelper results. The order in onCreate matters: the
 * layout must be set before views are looked up, the presenter and interactor must exist before
 * setFieldValues, and setFieldVariables must bind the views before any text is written. An
 * incoming mod that differs from the computed one is treated as limited: it is shown in red and
 * stored globally through Utilities.
 */
package emc.modassist.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat

import emc.modassist.R
import emc.modassist.helpers.CalculateHelper
import emc.modassist.helpers.ChoiceFunction
import emc.modassist.helpers.DialogsHelper
import emc.modassist.helpers.MenuHelper
import emc.modassist.helpers.SmartModModelHelper
import emc.modassist.helpers.Utilities
import emc.modassist.interactors.ModCalculateV1InterActor
import emc.modassist.presenters.IModCalcV1Presenter
import emc.modassist.presenters.ModCalculateV1Presenter

import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Acts as the presenter's view: the presenter is built with this activity and hands its computed
 * array back through returnCalcArray.
 */
class ModCalculateV1 : MenuHelper("Calc"), IModCalcV1Presenter {

    var actionBar: ActionBar? = null
    private lateinit var mView: Context
    private lateinit var presenter: ModCalculateV1Presenter
    private lateinit var interActor: ModCalculateV1InterActor
    /**
     * Raw input strings from the intent. setFieldValues reads indexes 0 to 8, so an array with
     * fewer than nine entries throws, and the same array is passed on unchanged to the estimate
     * screen.
     */
    private var fieldValueArray: Array<String>? = null
    /**
     * Numeric form of the inputs, set only through returnCalcArray. setFieldValues reads indexes
     * 0, 2, 4, 5, 6 and 8, and reading it before the callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var calcArray: Array<Double>
    private lateinit var actualPrimeLossesText: TextView
    private lateinit var actualStabilizingValueText: TextView
    private lateinit var actualRatableExcessText: TextView
    private lateinit var actualTotalsText: TextView
    private lateinit var expectedPrimeLossesText: TextView
    private lateinit var expectedStabilizingValueText: TextView
    private lateinit var expectedRatableExcessText: TextView
    private lateinit var expectedTotalsText: TextView
    private lateinit var experienceModText: TextView
    private lateinit var minimumModText: TextView
    private lateinit var controllableModText: TextView
    private lateinit var averageModText: TextView
    /**
     * These nine views hold the raw inputs so that loadHiddenArray can read them back when the
     * estimate screen is opened.
     */
    private lateinit var saved1Text: TextView
    private lateinit var saved2Text: TextView
    private lateinit var saved3Text: TextView
    private lateinit var saved4Text: TextView
    private lateinit var saved5Text: TextView
    private lateinit var saved6Text: TextView
    private lateinit var saved7Text: TextView
    private lateinit var saved8Text: TextView
    private lateinit var saved9Text: TextView
    /**
     * Text of the dataModified extra. Only a case-insensitive "false" turns on the limited-mod
     * comparison in setFieldValues.
     */
    private lateinit var modified: String

    private val calcHelper = CalculateHelper()
    /**
     * Computed experience mod. It is replaced by the incoming mod when the two differ by more than
     * 0.019, and it is also the base for the controllable mod.
     */
    private var calcMod: Double? = null
    /**
     * Incoming mod as text. When it is empty, no comparison is made and a tap on the mod view does
     * nothing.
     */
    private var expMod: String = ""
    private var limited: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        super.takeInContext(this)
        val bundle = intent.extras
        mView = this

        //grab the incoming array and the estimate mod
        fieldValueArray = bundle!!.getStringArray("fieldValueArray")
        // bundle!! and the !! calls here throw NullPointerException if the intent has no extras or
        // lacks the mod or dataModified keys. A missing fieldValueArray only fails later, at its
        // first !! use.
        expMod = bundle.get("mod")!!.toString()
        modified = bundle.get("dataModified")!!.toString()

        // Set the view layout (Long, Regular, etc.)
        setLayout()

        // Establish the presenter
        presenter = ModCalculateV1Presenter(this)

        // instantiate the interactor and pass the presenter into it.
        interActor = ModCalculateV1InterActor(presenter)

        // Set the properties for this View class (Controller)
        setClassProperties()

        // Initialize our text fields
        setFieldVariables()

        // Do the calculations and complete the field values
        setFieldValues()

        // Establish the buttons...
        val buttonCalculate = findViewById<Button>(R.id.button_ModEstimate)
        val buttonTips = findViewById<Button>(R.id.button_Tips)
        val experienceModValue = findViewById<TextView>(R.id.sevenTwo)

        // Handle the buttons...
        // ...for estimate mod...
        buttonCalculate.setOnClickListener {
            // Only the exported display values and the raw inputs travel to ModEstimateV1, with
            // request code 0.
            val intent = createIntent(this, fieldValueArray!!)
            startActivityForResult(intent,0)
        }

        // ...for tips
        buttonTips.setOnClickListener {
            Utilities().showWebView(this,"file:///android_asset/more_info/tips.html", "portrait")
        }

        // ...for limit /exceeded mod
        experienceModValue.setOnClickListener {

            // The displayed mod is reparsed, and both values are formatted with the same
            // two-decimal pattern so they compare equal; for example, an expMod of 0.9 and a
            // displayed 0.90 both become .90. Any exception, such as a parse failure, is caught
            // and ignored, so the tap then does nothing.
            try {
                if (expMod.isNotEmpty()) {
                    val estimateMod: Double = expMod.toDouble()
                    val modTextView = findViewById<TextView>(R.id.sevenTwo)
                    val modString = modTextView.text.toString()
                    val df = DecimalFormat("##.00")
                    val formattedModString: String = df.format(df.parse(modString)!!.toDouble())
                    val estimateModString: String = df.format(estimateMod)
                    // The limited state is read again from SmartModModelHelper on each tap. The
                    // alert appears only when that state is true and the two formatted strings
                    // match.
                    limited = SmartModModelHelper().getLimited()
                    if (limited) {
                        if (estimateModString.equals(formattedModString, ignoreCase = true)) {
                            ChoiceFunction().passedFunction(99, this)
                            DialogsHelper().genericDialog(this, "Experience Mod has been NCCI Limited", "Alert",  Unit)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    private fun setLayout() {
        // viewPortraitFlag360dp and viewHeightIsLong come from the MenuHelper base, and the long
        // layout is used when either one is true. Both layouts must contain every id looked up
        // later.
        if (!viewPortraitFlag360dp && !viewHeightIsLong) {
            setContentView(R.layout.mod_calculate)
        } else {
            setContentView(R.layout.mod_calculate_long)
        }
    }

    /**
     * Binds every output view. It must run after setLayout and before setFieldValues, which writes
     * to all of them.
     */
    private fun setFieldVariables () {

        // Actual loss fields
        actualPrimeLossesText = findViewById(R.id.twoTwoV1)
        actualStabilizingValueText = findViewById(R.id.twoThreeV1)
        actualRatableExcessText = findViewById(R.id.twoFourV1)
        actualTotalsText = findViewById(R.id.twoFiveV1)

        // Expected loss fields
        expectedPrimeLossesText = findViewById(R.id.threeTwo)
        expectedStabilizingValueText = findViewById(R.id.threeThree)
        expectedRatableExcessText = findViewById(R.id.threeFour)
        expectedTotalsText = findViewById(R.id.threeFive)

        // Mod calcs
        experienceModText = findViewById(R.id.sevenTwo)
        minimumModText = findViewById(R.id.eightTwo)
        controllableModText = findViewById(R.id.nineTwo)
        averageModText = findViewById(R.id.tenTwo)

        // update variables for the high/low calculator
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

    /**
     * Fills all rows and relies on loadCalcArray having called returnCalcArray before calcArray is
     * read. Loss figures use nf with no fraction digits and locale grouping, so 12345.6 shows as
     * 12,346 in an English locale. Mods use df, which always shows two decimals.
     */
    private fun setFieldValues() {

        // assign the values from the array
        presenter.loadCalcArray(interActor,fieldValueArray!!)

        // establish the Calc options for NumberFormat
        val nf = NumberFormat.getNumberInstance()
        val df = DecimalFormat("#0.00")
        nf.maximumFractionDigits = 0

        // start with PRIME LOSS row (row 1)
            actualPrimeLossesText.text = nf.format(calcArray[8])
            // Each total is rebuilt from the same helper calls rather than read back from the view
            // text, because the displayed text is rounded and grouped.
            actualStabilizingValueText.text = nf.format(calcHelper.CalculateV1().determineActualStabilizingValue(calcArray[0], calcArray[2], calcArray[6]))
            actualRatableExcessText.text = nf.format(calcHelper.CalculateV1().determineActualRatableExcessValue(calcArray[0], calcArray[5]))
            actualTotalsText.text = nf.format(calcHelper.CalculateV1().determineActualTotalsValue(calcArray[8], calcHelper.CalculateV1().determineActualStabilizingValue(calcArray[0], calcArray[2], calcArray[6]), calcHelper.CalculateV1().determineActualRatableExcessValue(calcArray[0], calcArray[5])))

        // now for EXPECTED PRIME LOSS (row 2)
       expectedPrimeLossesText.text = nf.format(calcArray[4])
       expectedStabilizingValueText.text = nf.format(calcHelper.CalculateV1().determineExpectedStabilizingValue(calcArray[0], calcArray[2], calcArray[6]))
       expectedRatableExcessText.text = nf.format(calcHelper.CalculateV1().determineExpectedRatableExcessValue(calcArray[0], calcArray[2]))
       expectedTotalsText.text = nf.format(calcHelper.CalculateV1().determineExpectedTotalsValue(calcArray[4], calcHelper.CalculateV1().determineExpectedStabilizingValue(calcArray[0], calcArray[2], calcArray[6]), calcHelper.CalculateV1().determineExpectedRatableExcessValue(calcArray[0], calcArray[2])))

        // then for the /1.0 mod (row 3)
        nf.maximumFractionDigits = 2
        // The experience mod is derived by the helper from an actual total and an expected total,
        // both recomputed here from calcArray.
        calcMod = calcHelper.CalculateV1().determineExperienceModValue(calcHelper.CalculateV1().determineActualTotalsValue(calcArray[8],calcHelper.CalculateV1().determineActualStabilizingValue(calcArray[0],calcArray[2],calcArray[6]),calcHelper.CalculateV1().determineActualRatableExcessValue(calcArray[0],calcArray[5])),calcHelper.CalculateV1().determineExpectedTotalsValue(calcArray[4],calcHelper.CalculateV1().determineActualStabilizingValue(calcArray[0],calcArray[2],calcArray[6]),calcHelper.CalculateV1().determineExpectedRatableExcessValue(calcArray[0],calcArray[2])))
        // The global mod and limited flag are cleared on every path before any limited value is
        // stored.
        if (modified.equals("false", ignoreCase = true)) {
            Utilities().setGlobalModAndLimitedValues("",false)
            if (expMod.isEmpty()) {
                Utilities().setGlobalModAndLimitedValues("",false)
                experienceModText.text = df.format(calcMod!!)
                experienceModText.setTextColor(ContextCompat.getColor(this,R.color.mainTextColor))
            } else {
                // Example: expMod 0.95 and calcMod 0.92 give a gap of 0.03, which is beyond 0.019.
                // So 0.95 replaces calcMod, shows in red, is stored as limited and the dialog
                // opens. With calcMod 0.94, the 0.01 gap keeps 0.94 in the normal color. A
                // non-numeric expMod throws NumberFormatException here, and nothing in this method
                // catches it.
                val valDiff = expMod.toDouble() - calcMod!!
                // A variance of more than 0.019 either way means the incoming mod was limited
                if (valDiff > 0.019 || valDiff < -0.019) {
                    calcMod = expMod.toDouble()
                    experienceModText.setTextColor(ContextCompat.getColor(this, R.color.red))
                    Utilities().setGlobalModAndLimitedValues(expMod, true)
                    DialogsHelper().modLimitedDialog (this)
                } else {
                    experienceModText.setTextColor(ContextCompat.getColor(this,R.color.mainTextColor))
                }
            }
            experienceModText.text = df.format(calcMod!!)
        } else {
            // Any dataModified value other than "false" skips the comparison, so the computed mod
            // is shown in the normal color.
            Utilities().setGlobalModAndLimitedValues("",false)
            experienceModText.text = df.format(calcMod!!)
            experienceModText.setTextColor(ContextCompat.getColor(this,R.color.mainTextColor))
        }

        // and finally the estimate mods
        val minMod: Double = calcHelper.CalculateV1().determineActualStabilizingValue(calcArray[0],calcArray[2],calcArray[6]) / calcHelper.CalculateV1().determineExpectedTotalsValue(calcArray[4],calcHelper.CalculateV1().determineActualStabilizingValue(calcArray[0],calcArray[2],calcArray[6]),calcHelper.CalculateV1().determineActualRatableExcessValue(calcArray[0],calcArray[2]))
        minimumModText.text = df.format(minMod)
        // Uses calcMod after any limited replacement. With a shown mod of 0.95 and a minMod of
        // 0.40, for example, the controllable mod is 0.55.
        val conMod: Double = calcMod!!-(minMod)
        controllableModText.text = df.format(conMod)
        // The average mod is fixed text and is not computed.
        averageModText.text = "1.00"

        // update variables for the high/low calculator
        saved1Text.text = fieldValueArray!![0]
        saved2Text.text = fieldValueArray!![1]
        saved3Text.text = fieldValueArray!![2]
        saved4Text.text = fieldValueArray!![3]
        saved5Text.text = fieldValueArray!![4]
        saved6Text.text = fieldValueArray!![5]
        saved7Text.text = fieldValueArray!![6]
        saved8Text.text = fieldValueArray!![7]
        saved9Text.text = fieldValueArray!![8]
    }

    /**
     * Builds the ten-entry array that is sent as hiddenArray. Entries 0 to 8 are the saved inputs
     * read back from their views in order, and index 9 holds expMod, so the estimate screen also
     * receives the incoming mod.
     */
    private fun loadHiddenArray(): Array<String?> {
        val array = arrayOfNulls<String>(10)
        array[0] = saved1Text.text.toString()
        array[1] = saved2Text.text.toString()
        array[2] = saved3Text.text.toString()
        array[3] = saved4Text.text.toString()
        array[4] = saved5Text.text.toString()
        array[5] = saved6Text.text.toString()
        array[6] = saved7Text.text.toString()
        array[7] = saved8Text.text.toString()
        array[8] = saved9Text.text.toString()
        array[9] = expMod
        return array
    }

    /**
     * Values taken from the displayed views are the formatted strings, so they carry grouping
     * separators and two-decimal mods exactly as shown. The fieldValueArray parameter is sent
     * unchanged beside them.
     */
    private fun createIntent(context:Context, fieldValueArray:Array<String>):Intent {
        val hiddenArray = loadHiddenArray()
        val estimateIntent = Intent(context, ModEstimateV1::class.java)
        estimateIntent.putExtra("firstCalculateField", findViewById<TextView>(R.id.twoTwoV1).text.toString())
        estimateIntent.putExtra("secondCalculateField", findViewById<TextView>(R.id.twoFourV1).text.toString())
        estimateIntent.putExtra("controllableMod", findViewById<TextView>(R.id.nineTwo).text.toString())
        estimateIntent.putExtra("experienceMod", findViewById<TextView>(R.id.sevenTwo).text.toString())
        estimateIntent.putExtra("hiddenArray", hiddenArray)
        estimateIntent.putExtra("fieldValueArray", fieldValueArray)
        return estimateIntent
    }

    /**
     * @param returnedArray Return the calculated array
     */
    override fun returnCalcArray(returnedArray: Array<Double>) {
        // Stores the presenter's result. setFieldValues reads it right after calling
        // loadCalcArray, so this must run before that call returns.
        calcArray = returnedArray
    }

}
