/*
 * Shows a screen of mod estimates built from values passed in the launching intent's extras.
 * onCreate reads the loss fields and the two mods, picks a layout, binds the result TextViews,
 * then fills two eleven-row columns from EstimateColumnValues: one of loss totals, one of
 * resulting mods, plus minimum, controllable and experience mod labels. The inherited
 * versionDisplay decides the title, the header label, the decimal precision and whether the loss
 * total comes from hiddenArray.
 */
package emc.modassist.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import emc.modassist.R
import emc.modassist.helpers.EstimateColumnValues
import emc.modassist.helpers.MenuHelper
import java.text.DecimalFormat
import java.text.NumberFormat

class ModEstimateV1 : MenuHelper("Est")
{
    /**
     * These lateinit views stay unassigned until setControllableModColumnVariables runs, so
     * reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var minModText: TextView
    private lateinit var controlModText: TextView
    private lateinit var expModText: TextView

    /**
     * Eleven rows of loss totals, bound in setPrimeColumnVariables and written in onCreate from
     * indices 0 (Plus100) through 10 (Minus100).
     */
    private lateinit var primePlusExcessLossesMinus100Text: TextView
    private lateinit var primePlusExcessLossesMinus75Text: TextView
    private lateinit var primePlusExcessLossesMinus50Text: TextView
    private lateinit var primePlusExcessLossesMinus25Text: TextView
    private lateinit var primePlusExcessLossesMinus10Text: TextView
    private lateinit var primePlusExcessLossesCurrentText: TextView
    private lateinit var primePlusExcessLossesPlus100Text: TextView
    private lateinit var primePlusExcessLossesPlus75Text: TextView
    private lateinit var primePlusExcessLossesPlus50Text: TextView
    private lateinit var primePlusExcessLossesPlus25Text: TextView
    private lateinit var primePlusExcessLossesPlus10Text: TextView

    /**
     * Eleven rows of resulting mods, filled in the same index order as the loss column.
     */
    private lateinit var controllableModMinus100Text: TextView
    private lateinit var controllableModMinus75Text: TextView
    private lateinit var controllableModMinus50Text: TextView
    private lateinit var controllableModMinus25Text: TextView
    private lateinit var controllableModMinus10Text: TextView
    private lateinit var controllableModNoChangeText: TextView
    private lateinit var controllableModPlus100Text: TextView
    private lateinit var controllableModPlus75Text: TextView
    private lateinit var controllableModPlus50Text: TextView
    private lateinit var controllableModPlus25Text: TextView
    private lateinit var controllableModPlus10Text: TextView

    /**
     * Comes from the "hiddenArray" extra; only index 1 is read, and only when versionDisplay is
     * above 49, so then it needs at least two entries and index 1 must parse as a double.
     */
    private var hiddenArray: Array<String>? = null


    var actionBar: ActionBar? = null

    /**
     * Steps run in a fixed order: the layout must be set before setFieldVariables looks up views,
     * and the views must be bound before any text is written below.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)

        super.takeInContext(this)

        val extras = intent.extras

        // A missing extras bundle throws here through the !! operator.
        hiddenArray = extras!!.getStringArray("hiddenArray")

        setLayout()
        setClassProperties()
        setFieldVariables()

        // The grouped number format shows the loss totals and the decimal format shows the mods.
        val numberFormat = NumberFormat.getNumberInstance()
        var decimalFormat = DecimalFormat("#0.000")

        // Below version 50 mods show two decimals, otherwise three; e.g. 0.8764 shows as "0.88" or
        // "0.876".
        if (versionDisplay < 50)
            decimalFormat = DecimalFormat("#0.00")

        // With no fraction digits a total of 12345.6 shows as 12,346 in a locale that groups with
        // commas.
        numberFormat.maximumFractionDigits = 0


        // Commas are stripped before parsing, so "12,345" becomes 12345.0; a missing key throws
        // through !!.
        val primaryField = extras["firstCalculateField"]!!.toString().replace(Regex(","), "").toDouble()
        val secondaryField = extras["secondCalculateField"]!!.toString().replace(Regex(","), "").toDouble()
        // The mod extras are parsed without stripping commas, so they must already be plain
        // numbers.
        val controlModField = extras["controllableMod"]!!.toString().toDouble()
        val experienceModField = extras["experienceMod"]!!.toString().toDouble()

        numberFormat.maximumFractionDigits = 0
        // With primary 10000 and secondary 5000 the sum is 15000, unless the hidden value replaces
        // it below.
        var primaryExcessSum = primaryField + secondaryField

        // Versions 50 and up take the loss total from the hidden values instead
        if (versionDisplay > 49)
            primaryExcessSum = hiddenArray!![1].toDouble()

        // The returned values need at least eleven entries; index 5 is the unchanged total, lower
        // indices fill the Plus rows and higher indices fill the Minus rows.
        val primePlusExcessTransformedValues = EstimateColumnValues().determinePrimePlusExcess(primaryExcessSum)
        primePlusExcessLossesPlus100Text.text = numberFormat.format(primePlusExcessTransformedValues[0])
        primePlusExcessLossesPlus75Text.text = numberFormat.format(primePlusExcessTransformedValues[1])
        primePlusExcessLossesPlus50Text.text = numberFormat.format(primePlusExcessTransformedValues[2])
        primePlusExcessLossesPlus25Text.text = numberFormat.format(primePlusExcessTransformedValues[3])
        primePlusExcessLossesPlus10Text.text = numberFormat.format(primePlusExcessTransformedValues[4])
        primePlusExcessLossesCurrentText.text = numberFormat.format(primePlusExcessTransformedValues[5])
        primePlusExcessLossesMinus10Text.text = numberFormat.format(primePlusExcessTransformedValues[6])
        primePlusExcessLossesMinus25Text.text = numberFormat.format(primePlusExcessTransformedValues[7])
        primePlusExcessLossesMinus50Text.text = numberFormat.format(primePlusExcessTransformedValues[8])
        primePlusExcessLossesMinus75Text.text = numberFormat.format(primePlusExcessTransformedValues[9])
        primePlusExcessLossesMinus100Text.text = numberFormat.format(primePlusExcessTransformedValues[10])

        // Uses the same eleven-entry layout as the loss column, with index 5 being the no-change
        // mod.
        val controllableModTransformedValues = EstimateColumnValues().determineControllableModPlusExpMod(controlModField, experienceModField)

        controllableModPlus100Text.text = decimalFormat.format(controllableModTransformedValues[0])
        controllableModPlus75Text.text = decimalFormat.format(controllableModTransformedValues[1])
        controllableModPlus50Text.text = decimalFormat.format(controllableModTransformedValues[2])
        controllableModPlus25Text.text = decimalFormat.format(controllableModTransformedValues[3])
        controllableModPlus10Text.text = decimalFormat.format(controllableModTransformedValues[4])
        controllableModNoChangeText.text = decimalFormat.format(controllableModTransformedValues[5])
        controllableModMinus10Text.text = decimalFormat.format(controllableModTransformedValues[6])
        controllableModMinus25Text.text = decimalFormat.format(controllableModTransformedValues[7])
        controllableModMinus50Text.text = decimalFormat.format(controllableModTransformedValues[8])
        controllableModMinus75Text.text = decimalFormat.format(controllableModTransformedValues[9])
        controllableModMinus100Text.text = decimalFormat.format(controllableModTransformedValues[10])

        // determineMinimumMod takes the experience mod first and the controllable mod second, the
        // reverse of the call above.
        minModText.text = decimalFormat.format(EstimateColumnValues().determineMinimumMod(experienceModField, controlModField))
        controlModText.text = decimalFormat.format(controlModField)
        expModText.text = decimalFormat.format(experienceModField)
    }

    /**
     * Sets the header and title for the current versionDisplay, then binds both result columns.
     */
    private fun setFieldVariables() {

        val headerTextView = findViewById<TextView>(R.id.OneTwo)
        headerTextView.text = "Primary + Excess Losses"

        val titleTextView = findViewById<TextView>(R.id.estimateTitle)

        // Any versionDisplay not matched below, such as 30 or 38 to 40, leaves the title empty.
        var title = ""

        if (versionDisplay == 1)
            title = "Mod Estimate Based on Loss Changes - NCCI States"
        // In the 20s only 21 gets the Pennsylvania title; every other value from 20 to 29 gets
        // Delaware.
        if (versionDisplay in 20..29) {
            title = if (versionDisplay == 21)
                "Mod Estimate Based on Loss Changes - Pennsylvania"
            else
                "Mod Estimate Based on Loss Changes - Delaware"
        }

        if (versionDisplay in 30..40) {
            when (versionDisplay) {
                31 -> title = "Mod Estimate Based on Loss Changes - Minnesota"
                32 -> title = "Mod Estimate Based on Loss Changes - Michigan"
                33 -> title = "Mod Estimate Based on Loss Changes - Wisconsin"
                34 -> title = "Mod Estimate Based on Loss Changes - New York"
                35 -> title = "Mod Estimate Based on Loss Changes - North Carolina"
                36 -> title = "Mod Estimate Based on Loss Changes - Indiana"
                37 -> title = "Mod Estimate Based on Loss Changes - Massachusetts"
            }
        }
        // Version 51 also renames the header that was set to "Primary + Excess Losses" just above.
        if (versionDisplay == 51) {
            if (versionDisplay == 51)
            {
                val threeTextView = findViewById<TextView>(R.id.OneTwo)
                threeTextView.text = "Final Adjusted Losses"
                title = "Mod Estimate Based on Loss Changes - New Jersey"
            }
        }

        titleTextView.text = title

        // Both column bindings run last, so every lateinit field is assigned before onCreate
        // writes to it.
        setPrimeColumnVariables()
        setControllableModColumnVariables()
    }

    /**
     * Binds the loss column's TextViews from the layout; the views must exist in whichever layout
     * setLayout chose, or the lateinit fields get null from findViewById.
     */
    private fun setPrimeColumnVariables() {
        primePlusExcessLossesPlus100Text = findViewById(R.id.plus100Prime)
        primePlusExcessLossesPlus75Text = findViewById(R.id.plus75Prime)
        primePlusExcessLossesPlus50Text = findViewById(R.id.plus50Prime)
        primePlusExcessLossesPlus25Text = findViewById(R.id.plus25Prime)
        primePlusExcessLossesPlus10Text = findViewById(R.id.plus10Prime)
        primePlusExcessLossesCurrentText = findViewById(R.id.noChangePrime)
        primePlusExcessLossesMinus10Text = findViewById(R.id.minus10Prime)
        primePlusExcessLossesMinus25Text = findViewById(R.id.minus25Prime)
        primePlusExcessLossesMinus50Text = findViewById(R.id.minus50Prime)
        primePlusExcessLossesMinus75Text = findViewById(R.id.minus75Prime)
        primePlusExcessLossesMinus100Text = findViewById(R.id.minus100Prime)
    }

    /**
     * Binds the mod column plus the minimum, controllable and experience mod labels.
     */
    private fun setControllableModColumnVariables() {
        controllableModPlus100Text = findViewById(R.id.plus100ResultMod)
        controllableModPlus75Text = findViewById(R.id.plus75ResultMod)
        controllableModPlus50Text = findViewById(R.id.plus50ResultMod)
        controllableModPlus25Text = findViewById(R.id.plus25ResultMod)
        controllableModPlus10Text = findViewById(R.id.plus10ResultMod)
        controllableModNoChangeText = findViewById(R.id.noChangeResultMod)
        controllableModMinus10Text = findViewById(R.id.minus10ResultMod)
        controllableModMinus25Text = findViewById(R.id.minus25ResultMod)
        controllableModMinus50Text = findViewById(R.id.minus50ResultMod)
        controllableModMinus75Text = findViewById(R.id.minus75ResultMod)
        controllableModMinus100Text = findViewById(R.id.minus100ResultMod)

        minModText = findViewById(R.id.MinMod)
        controlModText = findViewById(R.id.ControlMod)
        expModText = findViewById(R.id.ExpMod)

    }

    /**
     * Either layout flag inherited from MenuHelper selects the long layout; both layouts need the
     * same view ids for the binding methods to work.
     */
    private fun setLayout() {
        if (viewPortraitFlag360dp || viewHeightIsLong)
            setContentView(R.layout.mod_estimate_long)
        else
            setContentView(R.layout.mod_estimate)
    }
}
