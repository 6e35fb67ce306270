/*
 * Shows a results screen for a mod calculation. The first five entered values arrive as strings in
 * the launching intent, and a presenter and interactor turn them into an array of doubles. Those
 * doubles feed CalculateHelper.CalculateV2 to fill the result views. The activity implements
 * IModCalcV2Presenter so the presenter can hand the doubles back through returnCalcArray. onCreate
 * runs in a fixed order: read extras, inflate the layout, build the presenter and interactor, look
 * up views, then compute and display.
 */
package emc.modassist.ui

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar

import emc.modassist.R
import emc.modassist.helpers.CalculateHelper
import emc.modassist.helpers.MenuHelper
import emc.modassist.helpers.SmartModModelHelper
import emc.modassist.helpers.Utilities
import emc.modassist.interactors.ModCalculateV2InterActor
import emc.modassist.presenters.IModCalcV2Presenter
import emc.modassist.presenters.ModCalculateV2Presenter

import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Every view field is lateinit, so touching one before onCreate has run setFieldVariables throws
 * UninitializedPropertyAccessException.
 */
class ModCalculateV2 : MenuHelper("Calc"), IModCalcV2Presenter {

    //Variable declaration section
    private lateinit var modified: String
    private lateinit var mView: Context
    private lateinit var finalModText: TextView
    private lateinit var averageModText: TextView
    private lateinit var individualModText: TextView
    private lateinit var priorYearModText: TextView
    private lateinit var nextYearModText: TextView
    private lateinit var twoYearModText: TextView
    private lateinit var threeYearModText: TextView
    private lateinit var minimumModText: TextView
    private lateinit var maximumModText: TextView
    private lateinit var modWithLossText: TextView
    private lateinit var saved1Text: TextView
    private lateinit var saved2Text: TextView
    private lateinit var saved3Text: TextView
    private lateinit var saved4Text: TextView
    private lateinit var saved5Text: TextView
    private lateinit var interActor: ModCalculateV2InterActor
    private lateinit var presenter: ModCalculateV2Presenter
    /**
     * Holds the doubles set by returnCalcArray. Indices 0 to 4 are read: index 4 alone drives the
     * prior-year, minimum and maximum rows, and indices 0 to 3 drive the individual value.
     */
    private lateinit var calcArray: Array<Double>
    private val calcHelper: CalculateHelper = CalculateHelper()
    /**
     * Set from the intent in onCreate and read with !! afterwards, so a missing array throws
     * NullPointerException on first use.
     */
    private var fieldValueArray: Array<String>? = null
    private var expMod: String = ""
    var actionBar: ActionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.takeInContext(this)

        //Read the values passed in with the intent
        val extras: Bundle? = intent.extras
        mView = this
        // extras!! throws if the intent has no extras at all. The mod and dataModified keys must
        // also be present, or the !! after get throws.
        fieldValueArray = extras!!.getStringArray("fieldValueArray")
        expMod = extras.get("mod")!!.toString()
        modified = extras.get("dataModified")!!.toString()

        //Initial view set up section
        setContentView(R.layout.mod_calculate_v2)
        // The presenter is built first because the interactor takes it as its constructor
        // argument.
        presenter = ModCalculateV2Presenter(this)
        interActor = ModCalculateV2InterActor(presenter)
        setClassProperties()
        setFieldVariables()
        setFieldValues()

        //OnClick Listeners for buttons
        // Throws if the layout has no button_Tips view.
        val tipsButton = findViewById<Button>(R.id.button_Tips)
        // Opens the bundled tips page in portrait through Utilities.showWebView.
        tipsButton.setOnClickListener { _ ->
            Utilities().showWebView(this, "file:///android_asset/more_info/tips.html", "portrait")
        }
    }

    private fun setFieldVariables() {
        //Grab displayed version value and update UI as required
        versionDisplay = SmartModModelHelper().getNewVersionDisplay()
        // setContentView must come before these lookups. A missing id returns null and the
        // assignment throws.
        val calcTitle: TextView = findViewById(R.id.calcTitleV2)
        val line4: TextView = findViewById(R.id.v2Line4)
        val line2: TextView = findViewById(R.id.v2Line2)

        // Any value other than 21 or 22 leaves the title and both lines with whatever text the
        // layout already holds.
        if (versionDisplay == 21) {
            calcTitle.text = getString(R.string.modCalcPA)
            line4.setText(R.string.v2ln4P)
            line2.setText(R.string.v2ln2P)
        } else if (versionDisplay == 22) {
            calcTitle.text = getString(R.string.modCalcDE)
            line4.setText(R.string.v2ln4D)
            line2.setText(R.string.v2ln2D)
        }

        //Set the view properties
        individualModText = findViewById<TextView>(R.id.v2Line3)
        priorYearModText= findViewById<TextView>(R.id.sevenTwo)
        minimumModText = findViewById<TextView>(R.id.eightTwo)
        maximumModText = findViewById<TextView>(R.id.nineTwo)
        finalModText = findViewById<TextView>(R.id.tenTwoVTwo)
        averageModText = findViewById<TextView>(R.id.oneElevenATwo)
        modWithLossText = findViewById<TextView>(R.id.oneElevenBTwo)
        nextYearModText = findViewById<TextView>(R.id.oneElevenCTwo)
        twoYearModText = findViewById<TextView>(R.id.oneElevenDTwo)
        threeYearModText = findViewById<TextView>(R.id.oneElevenETwo)
        saved1Text = findViewById<TextView>(R.id.twelveOne)
        saved2Text = findViewById<TextView>(R.id.twelveTwo)
        saved3Text = findViewById<TextView>(R.id.twelveThree)
        saved4Text = findViewById<TextView>(R.id.twelveFour)
        saved5Text = findViewById<TextView>(R.id.twelveFive)
    }

    /**
     * This works only if loadCalcArray calls returnCalcArray before it returns. Otherwise the
     * first read of calcArray throws. Both arrays need at least five elements, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private fun setFieldValues() {
        //Ask the presenter/interactor to build the calculation array from the field value array
        presenter.loadCalcArray(interActor, fieldValueArray!!)

        //Set the calculated mod values and the saved field values
        val num: NumberFormat = NumberFormat.getNumberInstance()
        // The pattern always gives at least one integer digit and exactly three decimals, so 0.9
        // shows "0.900" and 12.3456 shows "12.346".
        val df = DecimalFormat("#0.000")
        num.maximumFractionDigits = 0

        // Each row builds a new CalculateV2 from calcHelper and passes calcArray entries by
        // position, so their order must match what the interactor puts in the array.
        individualModText.text = df.format(calcHelper.CalculateV2().determineIndividualModValue(calcArray[0],
                calcArray[1], calcArray[2], calcArray[3]))
        priorYearModText.text = df.format(calcArray[4])
        minimumModText.text = df.format(calcHelper.CalculateV2().determineMinimumModValue(calcArray[4]))
        maximumModText.text = df.format(calcHelper.CalculateV2().determineMaximumModValue(calcArray[4]))
        finalModText.text = df.format(calcHelper.CalculateV2().determineFinalModSet(calcArray[0], calcArray[1],
                calcArray[2], calcArray[3], calcArray[4]))
        // The average row is fixed text and is not computed from the entered values.
        averageModText.text = "1.000"
        modWithLossText.text = df.format(calcHelper.CalculateV2().determineModWithLoss(calcArray[1],
                calcArray[2], calcArray[3]))
        nextYearModText.text = df.format(calcHelper.CalculateV2().determineNextYearMod(calcArray[0], calcArray[1],
                calcArray[2], calcArray[3], calcArray[4]))
        twoYearModText.text = df.format(calcHelper.CalculateV2().determineTwoYearMod(calcArray[0], calcArray[1],
                calcArray[2], calcArray[3], calcArray[4]))
        threeYearModText.text = df.format(calcHelper.CalculateV2().determineThreeYearMod(calcArray[0], calcArray[1],
                calcArray[2], calcArray[3], calcArray[4]))
        // The saved rows show the raw strings from the intent, not the parsed doubles.
        saved1Text.text = fieldValueArray!![0]
        saved2Text.text = fieldValueArray!![1]
        saved3Text.text = fieldValueArray!![2]
        saved4Text.text = fieldValueArray!![3]
        saved5Text.text = fieldValueArray!![4]
    }

    /**
     * Only stores the array; setFieldValues reads it right after its loadCalcArray call.
     */
    override fun returnCalcArray(returnedArray: Array<Double>) {
        //Callback for presenter/interactor to deposit calcArray
        calcArray = returnedArray
    }
}
