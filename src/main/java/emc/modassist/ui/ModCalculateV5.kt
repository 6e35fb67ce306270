package emc.modassist.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar

import emc.modassist.R
import emc.modassist.helpers.CalculateHelper
import emc.modassist.helpers.MenuHelper
import emc.modassist.helpers.Utilities
import emc.modassist.interactors.ModCalculateV5InterActor
import emc.modassist.presenters.IModCalcV5Presenter
import emc.modassist.presenters.ModCalculateV5Presenter

import java.text.DecimalFormat
import java.text.NumberFormat

class ModCalculateV5 : MenuHelper("Calc"), IModCalcV5Presenter {
    internal var fieldValueArray: Array<String?>? = null
    private val calcHelper = CalculateHelper()
    /**
     * Renames the JVM getter so it does not clash with Activity.getActionBar(), which returns a
     * different ActionBar type.
     */
    @get:JvmName("getActionBar_2")
    var actionBar: ActionBar? = null
    private var expMod = ""
    private var modified: String? = null
    private lateinit var calcArray: Array<Double>

    //variables for the presenter, interactor and TextView Objects
    private lateinit var interActor: ModCalculateV5InterActor
    private lateinit var presenter: ModCalculateV5Presenter
    private lateinit var experienceModText: TextView
    private lateinit var minimumModText: TextView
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

    /**
     * Order matters: the content view must be set before setFieldVariables, or findViewById finds
     * no views, and the presenter and interactor must exist before setFieldValues uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.takeInContext(this)

        //get the intent that called this page
        val previousPageIntent = intent

        // The extras bundle, "mod" and "dataModified" are required; opening this screen without
        // them throws NullPointerException here.
        val extras = previousPageIntent.extras!!

        //set member variable field value array to the field value array passed from previous page
        fieldValueArray = extras.getStringArray("fieldValueArray")

        expMod = extras.get("mod")!!.toString()
        modified = extras.get("dataModified")!!.toString()

        //set the content view
        setContentView(R.layout.mod_calculate_v5)

        //initialize the presenter and interactor
        presenter = ModCalculateV5Presenter(this)
        // The interactor reports to the presenter, which calls back into this activity through
        // returnCalcArray.
        interActor = ModCalculateV5InterActor(presenter)

        //set all class properties
        setClassProperties()

        //set the textview objects
        setFieldVariables()

        //set the textview values
        setFieldValues()

        //set reference to open estimate screen button
        val openEstimateButton = findViewById<Button>(R.id.button_ModEstimate)

        //set reference to information screen opening button
        val infoWebViewButton = findViewById<Button>(R.id.button_Tips)

        // open Estimate button click listener
        openEstimateButton.setOnClickListener {
            // The extras are read back from the view text, so the estimate screen gets the
            // formatted strings shown here rather than the doubles, and this only works after
            // setFieldValues has filled the views. Request code 0.
            startActivityForResult(createIntent(this, fieldValueArray!!), 0)
        }

        infoWebViewButton.setOnClickListener { _ ->
            //variable for location of html file
            val modCalculateGuideLocation = "file:///android_asset/more_info/tips.html"

            //create instance of utility class for reuse
            val utility = Utilities()

            //open the web view
            utility.showWebView(this, modCalculateGuideLocation, "portrait")
        }
    }

    private fun setFieldVariables() {

        //get reference to the top title label
        val calcTitle = findViewById<TextView>(R.id.calcTitleV5)

        //show top title
        calcTitle.text = getString(R.string.modCalcNJ)

        experienceModText = findViewById(R.id.sevenTwo)

        minimumModText = findViewById(R.id.eightTwo)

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

    /**
     * calcArray is lateinit and is only assigned in returnCalcArray, so loadCalcArray must call
     * back before the reads below, or the first read throws UninitializedPropertyAccessException.
     * Both calcArray and fieldValueArray need at least six entries.
     */
    private fun setFieldValues() {
        presenter.loadCalcArray(interActor, fieldValueArray!!.requireNoNulls())
        val formatter = NumberFormat.getNumberInstance()
        // Always three decimals with at least one integer digit: 0.8 shows as "0.800", 1.23456 as
        // "1.235".
        val df = DecimalFormat("#0.000")
        formatter.maximumFractionDigits = 2


        experienceModText.text = df.format(calcHelper.CalculateV5().determineExperienceModV5(
                calcArray[0], calcArray[1], calcArray[2], calcArray[3], calcArray[4], calcArray[5]))

        // The minimum mod uses only entries 0, 1, 4 and 5.
        minimumModText.text = df.format(calcHelper.CalculateV5().determineMinimumMod(
                calcArray[0], calcArray[1], calcArray[4], calcArray[5]))

        controllableModText.text = df.format(calcHelper.CalculateV5().determineControllableMod(
                calcArray[0], calcArray[1], calcArray[2], calcArray[3], calcArray[4], calcArray[5]))

        // Fixed text, not computed from the input.
        averageModText.text = "1.000"

        // The saved slots other than saved2Text show the passed strings unformatted, and
        // saved3Text and saved6Text stay empty, so the hidden array built from these views carries
        // empty strings at indexes 2 and 5.
        saved1Text.text = fieldValueArray!![4]

        saved2Text.text = df.format(calcHelper.CalculateV5().determineFinalLossesAtNoChange(
                calcArray[0], calcArray[1], calcArray[2], calcArray[3], calcArray[4], calcArray[5]))

        saved3Text.text = ""

        saved4Text.text = fieldValueArray!![2]

        saved5Text.text = fieldValueArray!![3]

        saved6Text.text = ""

        saved7Text.text = fieldValueArray!![5]

        saved8Text.text = fieldValueArray!![0]

        saved9Text.text = fieldValueArray!![1]
    }

    //method to get and return all required field values
    private fun createIntent(context: Context, fieldValueArray: Array<String?>): Intent {

        //variable for hidden array to commuinicate with estimate MOD screen
        val hiddenArray = loadHiddenArray()

        //variable for intent used to call modification Estimator
        val openEstimateIntent = Intent(context, ModEstimateV1::class.java)

        openEstimateIntent.putExtra("firstCalculateField", findViewById<TextView>(R.id.twelveNine).text.toString())

        openEstimateIntent.putExtra("secondCalculateField", findViewById<TextView>(R.id.twelveTwo).text.toString())

        //create intent extra to hold the controllable calculated MOD
        openEstimateIntent.putExtra("controllableMod", findViewById<TextView>(R.id.nineTwo).text.toString())

        //create intent extra to hold the experience calculated MOD
        openEstimateIntent.putExtra("experienceMod", findViewById<TextView>(R.id.sevenTwo).text.toString())

        //create an intent extra to hold the hidden Intent array
        openEstimateIntent.putExtra("hiddenArray", hiddenArray)

        //create an intent extra to hold the field values array
        openEstimateIntent.putExtra("fieldValueArray", fieldValueArray)

        //return the new intent
        return openEstimateIntent
    }

    //method to get the values of the hidden values
    private fun loadHiddenArray(): Array<String?> {
        //variable for hiddenArray
        val hiddenArray = arrayOfNulls<String>(9)

        //get first saved value
        hiddenArray[0] = saved1Text.text.toString()

        //get second saved value
        hiddenArray[1] = saved2Text.text.toString()

        //get third saved value
        hiddenArray[2] = saved3Text.text.toString()

        //get fourth saved value
        hiddenArray[3] = saved4Text.text.toString()

        //get fifth saved value
        hiddenArray[4] = saved5Text.text.toString()

        //get sixth saved value
        hiddenArray[5] = saved6Text.text.toString()

        //get seventh saved value
        hiddenArray[6] = saved7Text.text.toString()

        //get eighth saved value
        hiddenArray[7] = saved8Text.text.toString()

        //get ninth saved value
        hiddenArray[8] = saved9Text.text.toString()

        //return the resulting array
        return hiddenArray
    }

    /**
     * Keeps the array reference as given; setFieldValues reads indexes 0 to 5.
     */
    override fun returnCalcArray(returnedArray: Array<Double>){
        calcArray = returnedArray
    }
}
