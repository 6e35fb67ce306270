/*
 * Shows the calculated experience mod and related results for field values and an optional given
 * mod, all passed in through the launching intent. onCreate reads the extras, sets the layout,
 * wires presenter and interactor, binds the views, then fills them. The presenter fills calcArray
 * through the returnCalcArray callback, which must happen before setFieldValues reads it. The
 * estimate button sends the shown results and the nine saved views to ModEstimateV1.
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
import emc.modassist.interactors.ModCalculateV3InterActor
import emc.modassist.presenters.IModCalcV3Presenter
import emc.modassist.presenters.ModCalculateV3Presenter

import java.text.DecimalFormat
import java.text.NumberFormat

class ModCalculateV3 : MenuHelper("Calc"), IModCalcV3Presenter {

    private lateinit var presenter: ModCalculateV3Presenter
    private lateinit var interActor: ModCalculateV3InterActor
    private val calcHelper = CalculateHelper()
    private var limited = false
    /**
     * Raw field strings from the intent; indices 0 to 5 are read, so the array needs at least six
     * entries.
     */
    private var fieldValueArray: Array<String>? = null
    /**
     * Set only by returnCalcArray; reading it before that callback throws
     * UninitializedPropertyAccessException, and indices 0 to 5 are read.
     */
    private lateinit var calcArray: Array<Double>
    private var actionBar: ActionBar? = null
    private var expMod: String? = null
    /**
     * Compared case-insensitively with "false" to decide whether the given mod is checked against
     * the calculated one.
     */
    private lateinit var modified: String

    private lateinit var experienceMod: TextView
    private lateinit var minimumMod: TextView
    private lateinit var controllableMod: TextView
    private lateinit var averageMod: TextView

    private lateinit var saved1: TextView
    private lateinit var saved2: TextView
    private lateinit var saved3: TextView
    private lateinit var saved4: TextView
    private lateinit var saved5: TextView
    private lateinit var saved6: TextView
    private lateinit var saved7: TextView
    private lateinit var saved8: TextView
    private lateinit var saved9: TextView

    fun getActionBar_2(): ActionBar? {
        return actionBar
    }

    fun setActionBar(actionBar: ActionBar?) {
        this.actionBar =  actionBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.takeInContext(this)

        // A missing extras bundle, "mod" or "dataModified" entry throws on !! and ends onCreate.
        val bundle: Bundle? = intent.extras
        fieldValueArray = bundle!!.getStringArray("fieldValueArray")
        expMod =  bundle.get("mod")!!.toString()
        modified =  bundle.get("dataModified")!!.toString()

        setContentView(R.layout.mod_calculate_v3)
        // The presenter needs this activity as its view, and the interactor needs the presenter,
        // so the creation order is fixed.
        presenter = ModCalculateV3Presenter(this)
        interActor = ModCalculateV3InterActor(presenter)
        setClassProperties()

        // Views must be bound after setContentView and before setFieldValues writes to them.
        setFieldVariables()
        setFieldValues()

        val buttonMod = findViewById<Button>(R.id.button_ModEstimate)
        val tipsButton = findViewById<Button>(R.id.button_Tips)
        val linkBtn = findViewById<TextView>(R.id.sevenTwo)


        buttonMod.setOnClickListener {
            startActivityForResult(createIntent(this, fieldValueArray!!), 0)
        }

        tipsButton.setOnClickListener {
            Utilities().showWebView(this, "file:///android_asset/more_info/tips.html", "portrait")
        }

        // The tapped view is the experience mod display (sevenTwo). If the shown value and the
        // given mod format to the same "##.00" text and SmartModModelHelper reports limited,
        // choice 99 runs and the limited alert appears. Any parsing or conversion exception ends
        // the tap with no effect.
        linkBtn.setOnClickListener {
            try {
                if (expMod!!.isNotEmpty()) {
                    val modValue = findViewById<TextView>(R.id.sevenTwo)
                    // DecimalFormat parses with the default locale, so the shown text must use
                    // that locale's separator.
                    val calcModValue = DecimalFormat("#0.00").parse(modValue.text.toString())!!.toDouble()
                    val modValueFormat: String
                    val calcModValueFormat: String
                    val actualModValue = expMod!!.toDouble()

                    // Both values use the same pattern, so 0.85 becomes ".85" on each side and the
                    // strings still match.
                    val df = DecimalFormat("##.00")
                    modValueFormat = df.format(actualModValue)
                    calcModValueFormat = df.format(calcModValue)

                    limited =  SmartModModelHelper().getLimited()

                    if (limited) {
                        if (calcModValueFormat.equals(other = modValueFormat, ignoreCase = true)) {
                            ChoiceFunction().passedFunction(99, this)
                            DialogsHelper().genericDialog(this, "Experience Mod has been NCCI Limited", "Alert", Unit)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun setFieldVariables() {
        versionDisplay =  SmartModModelHelper().getNewVersionDisplay()
        val calc_header = findViewById<TextView>(R.id.calcTitleV3)

        // Codes 31 to 37 pick a header string; any other value leaves the layout's own title.
        when (versionDisplay) {
            31 -> {calc_header.text = getString(R.string.modCalcMN)}
            32 -> {calc_header.text = getString(R.string.modCalcMI)}
            33 -> {calc_header.text = getString(R.string.modCalcWI)}
            34 -> {calc_header.text = getString(R.string.modCalcNY)}
            35 -> {calc_header.text = getString(R.string.modCalcNC)}
            36 -> {calc_header.text = getString(R.string.modCalcIN)}
            37 -> {calc_header.text = getString(R.string.modCalcMA)}
            else -> { }
        }

        experienceMod = findViewById(R.id.sevenTwo)
        minimumMod = findViewById(R.id.eightTwo)
        controllableMod = findViewById(R.id.nineTwo)
        averageMod = findViewById(R.id.tenTwo)

        saved1 = findViewById(R.id.twelveOne)
        saved2 = findViewById(R.id.twelveTwo)
        saved3 = findViewById(R.id.twelveThree)
        saved4 = findViewById(R.id.twelveFour)
        saved5 = findViewById(R.id.twelveFive)
        saved6 = findViewById(R.id.twelveSix)
        saved7 = findViewById(R.id.twelveSeven)
        saved8 = findViewById(R.id.twelveEight)
        saved9 = findViewById(R.id.twelveNine)
    }

    private fun setFieldValues() {
        // With no given mod, 0.0 is passed to the presenter.
        val mod = (if (expMod!!.isNotEmpty()) expMod!!.toDouble() else 0.0)
        presenter.loadCalcArray(interActor, fieldValueArray!!, mod)
        val n = NumberFormat.getNumberInstance()
        val formatter = DecimalFormat("#0.00")

        n.maximumFractionDigits = 0
        n.maximumFractionDigits = 2

        var expModValue: Double
        expModValue = calcHelper.CalculateV3().determineExpMod(calcArray[0],
                calcArray[1],
                calcArray[2],
                calcArray[3],
                calcArray[4],
                calcArray[5])

        experienceMod.text = formatter.format(expModValue)

        // The given mod is checked against the calculated one only when the data was not modified;
        // otherwise the calculated value is shown in the normal colour.
        if (modified.equals("false", true)) {
            if (expMod!!.isNotEmpty()) {
                // The global values are cleared first and overwritten only in the limited case.
                Utilities().setGlobalModAndLimitedValues("", false)
                // Example: calculated 0.87 against given 0.85 differs by 0.02, so 0.85 is shown in
                // red and stored as limited. Calculated 0.86 differs by 0.01, so 0.86 is kept in
                // the normal colour.
                val original = expMod!!.toDouble()
                // A given mod that differs from the calculated one is taken as limited
                if ((expModValue - original) > 0.019 || (expModValue - original) < -0.019) {
                    expModValue = expMod!!.toDouble()
                    experienceMod.setTextColor(ContextCompat.getColor(this, R.color.red))
                    Utilities().setGlobalModAndLimitedValues(expMod!!, true)
                    DialogsHelper().modLimitedDialog(this)
                } else {
                    experienceMod.setTextColor(ContextCompat.getColor(this, R.color.mainTextColor))
                }
                // When limited, expModValue now holds the given mod, so the given value is
                // displayed.
                experienceMod.text = formatter.format(expModValue)
            } else {
                Utilities().setGlobalModAndLimitedValues("", false)
                experienceMod.text = formatter.format(expModValue)
                experienceMod.setTextColor(ContextCompat.getColor(this, R.color.mainTextColor))
            }
        } else {
            Utilities().setGlobalModAndLimitedValues("", false)
            experienceMod.text = formatter.format(expModValue)
            experienceMod.setTextColor(ContextCompat.getColor(this, R.color.mainTextColor))
        }

        // The minimum mod uses only calcArray indices 2 to 5.
        minimumMod.text = formatter.format(calcHelper.CalculateV3().determineMinimumMod(
                calcArray[2],
                calcArray[3],
                calcArray[4],
                calcArray[5]
        ))

        controllableMod.text = formatter.format(calcHelper.CalculateV3().determineControllableMod(
                calcArray[0],
                calcArray[1],
                calcArray[2],
                calcArray[3],
                calcArray[4],
                calcArray[5]
        ))

        averageMod.text = "1.00"

        // The saved views store, in order: field 4, ratable excess, blank, fields 2 and 3, blank,
        // then fields 5, 0 and 1. loadHiddenArray copies them in this order.
        saved1.text = fieldValueArray!![4]

        // Ratable excess is computed from calcArray indices 0, 1 and 4 only.
        val rating = calcHelper.CalculateV3().determineRatableExcess(
                calcArray[0],
                calcArray[1],
                calcArray[4]
        )

        saved2.text = formatter.format(rating)

        saved3.text = ""
        saved4.text = fieldValueArray!![2]
        saved5.text = fieldValueArray!![3]
        saved6.text = ""
        saved7.text = fieldValueArray!![5]
        saved8.text = fieldValueArray!![0]
        saved9.text = fieldValueArray!![1]
    }

    /**
     * Copies the nine saved views' text by position into a non-null array; every slot is filled,
     * so requireNoNulls does not fail.
     */
    private fun loadHiddenArray(): Array<String> {
        val hidden = arrayOfNulls<String>(9)
        hidden[0] = saved1.text.toString()
        hidden[1] = saved2.text.toString()
        hidden[2] = saved3.text.toString()
        hidden[3] = saved4.text.toString()
        hidden[4] = saved5.text.toString()
        hidden[5] = saved6.text.toString()
        hidden[6] = saved7.text.toString()
        hidden[7] = saved8.text.toString()
        hidden[8] = saved9.text.toString()
        return hidden.requireNoNulls()
    }

    /**
     * firstCalculateField is saved9's text (field 1), and secondCalculateField is the ratable
     * excess. experienceMod carries the displayed value, which in the limited case is the given
     * mod rather than the calculated one.
     */
    private fun createIntent(context: Context, fieldValueArray: Array<String>): Intent {
        val hiddenArray = loadHiddenArray()
        val intent = Intent(context, ModEstimateV1::class.java)
        intent.putExtra("firstCalculateField", findViewById<TextView>(R.id.twelveNine).text.toString())
        intent.putExtra("secondCalculateField", findViewById<TextView>(R.id.twelveTwo).text.toString())
        intent.putExtra("controllableMod", findViewById<TextView>(R.id.nineTwo).text.toString())
        intent.putExtra("experienceMod", findViewById<TextView>(R.id.sevenTwo).text.toString())
        intent.putExtra("hiddenArray", hiddenArray)
        intent.putExtra("fieldValueArray", fieldValueArray)
        return intent
    }

    /**
     * Presenter callback that supplies the numbers from loadCalcArray; it is stored as is, without
     * copying.
     */
    override fun returnCalcArray(returnedArray: Array<Double>) {
        calcArray = returnedArray
    }
}
