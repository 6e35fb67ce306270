/*
 * Shows a mod estimate screen: it reads loss-ratio values and proposed mods from the launching
 * intent, blends the current and base ELR by a factor, and fills two eleven-row columns from
 * EstimateColumnValues, one with whole-number amounts and one with percentages. All of the work
 * happens once in onCreate, which has to inflate the layout before any view lookup, so
 * setFieldVariables runs after setContentView. The intent must carry the string arrays and both
 * mod extras; positions 0, 1 and 5 of fieldValueArray hold the base ELR, the ELR and the blending
 * factor.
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

class ModEstimateV4 : MenuHelper("Est") {

    private var hiddenArray: Array<String?>? = null
    private var fieldValueArray: Array<String?>? = null

    public var actionBar: ActionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // The estimate screen is always portrait, and the request is made before super.onCreate
        // runs.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        super.takeInContext(this)

        val extras = intent.extras
        // extras!! throws if the activity is started without extras; a missing key gives a null
        // array, which then fails at the !! reads below.
        hiddenArray = extras!!.getStringArray("hiddenArray")
        fieldValueArray = extras.getStringArray("fieldValueArray")

        setContentView(R.layout.mod_estimate)
        setClassProperties()


        setFieldVariables()

        val fmt = NumberFormat.getNumberInstance()
        val decimalFormat = DecimalFormat("#0")

        // Thousands separators are stripped before parsing, so "1,234.5" becomes 1234.5, while any
        // other non-numeric text throws NumberFormatException. The blending factor below is parsed
        // without stripping, so it must arrive as a plain number.
        val ELR = fieldValueArray!![1]!!.replace(",", "").toDouble()
        val BaseELR = fieldValueArray!![0]!!.replace(",", "").toDouble()
        // The mods are read through toString, so they parse whether they were stored as strings or
        // as numbers.
        val ProposedControllableMod = extras["controllableMod"]!!.toString().toDouble()
        val ProposedExpMod = extras["experienceMod"]!!.toString().toDouble()
        val BlendingFactor: Double = fieldValueArray!![5]!!.toDouble()

        // For example, an experience mod of 110 and a controllable mod of 15 give a minimum mod of
        // 95.
        val minMod = ProposedExpMod - ProposedControllableMod

        // With no fraction digits, the premium amounts are rounded to whole numbers and keep the
        // locale's grouping, so 1234.6 shows as 1,235 in a US locale.
        fmt.maximumFractionDigits = 0


        // blended ELR between the current and the base ELR
        // A factor of 0 keeps ELR and a factor of 1 gives BaseELR. For example, ELR 1.20, base
        // 0.80 and factor 0.5 give 1.20 + (-0.40 * 0.5) = 1.00.
        val ELRProposalValues: DoubleArray = EstimateColumnValues().determinePrimePlusExcess(ELR + (BaseELR - ELR) * BlendingFactor)

        // Indices 0 to 10 map in order from the plus100 row down to the minus100 row, so the
        // helper's array must hold at least eleven values.
        val Plus100Prime = findViewById<TextView>(R.id.plus100Prime)
        Plus100Prime.text = fmt.format(ELRProposalValues[0])
        val Plus75Prime = findViewById<TextView>(R.id.plus75Prime)
        Plus75Prime.text = fmt.format(ELRProposalValues[1])
        val Plus50Prime = findViewById<TextView>(R.id.plus50Prime)
        Plus50Prime.text = fmt.format(ELRProposalValues[2])
        val Plus25Prime = findViewById<TextView>(R.id.plus25Prime)
        Plus25Prime.text = fmt.format(ELRProposalValues[3])
        val Plus10Prime = findViewById<TextView>(R.id.plus10Prime)
        Plus10Prime.text = fmt.format(ELRProposalValues[4])
        val NoChangePrime = findViewById<TextView>(R.id.noChangePrime)
        NoChangePrime.text = fmt.format(ELRProposalValues[5])
        val Minus10Prime = findViewById<TextView>(R.id.minus10Prime)
        Minus10Prime.text = fmt.format(ELRProposalValues[6])
        val Minus25Prime = findViewById<TextView>(R.id.minus25Prime)
        Minus25Prime.text = fmt.format(ELRProposalValues[7])
        val Minus50Prime = findViewById<TextView>(R.id.minus50Prime)
        Minus50Prime.text = fmt.format(ELRProposalValues[8])
        val Minus75Prime = findViewById<TextView>(R.id.minus75Prime)
        Minus75Prime.text = fmt.format(ELRProposalValues[9])
        val Minus100Prime = findViewById<TextView>(R.id.minus100Prime)
        Minus100Prime.text = fmt.format(ELRProposalValues[10])


        fmt.maximumFractionDigits = 2
        fmt.minimumFractionDigits = 2
        // The mod column uses the same eleven-slot order as the premium column, and each value is
        // shown through the "#0" pattern with a percent sign added.
        val modProposalValues: DoubleArray = EstimateColumnValues().determineControllableModPlusExpMod(ProposedControllableMod,ProposedExpMod)

        val Plus100Mod = findViewById<TextView>(R.id.plus100ResultMod)
        // The "#0" pattern rounds to an integer with no grouping and the default half-even mode,
        // so 94.5 shows as "94%" and 95.5 as "96%".
        Plus100Mod.text = decimalFormat.format(modProposalValues[0])+"%"
        val Plus75Mod = findViewById<TextView>(R.id.plus75ResultMod)
        Plus75Mod.text = decimalFormat.format(modProposalValues[1])+"%"
        val Plus50Mod = findViewById<TextView>(R.id.plus50ResultMod)
        Plus50Mod.text = decimalFormat.format(modProposalValues[2])+"%"
        val Plus25Mod = findViewById<TextView>(R.id.plus25ResultMod)
        Plus25Mod.text = decimalFormat.format(modProposalValues[3])+"%"
        val Plus10Mod = findViewById<TextView>(R.id.plus10ResultMod)
        Plus10Mod.text = decimalFormat.format(modProposalValues[4])+"%"
        val NoChangeMod = findViewById<TextView>(R.id.noChangeResultMod)
        NoChangeMod.text = decimalFormat.format(modProposalValues[5])+"%"
        val Minus10Mod = findViewById<TextView>(R.id.minus10ResultMod)
        Minus10Mod.text = decimalFormat.format(modProposalValues[6])+"%"
        val Minus25Mod = findViewById<TextView>(R.id.minus25ResultMod)
        Minus25Mod.text = decimalFormat.format(modProposalValues[7])+"%"
        val Minus50Mod = findViewById<TextView>(R.id.minus50ResultMod)
        Minus50Mod.text = decimalFormat.format(modProposalValues[8])+"%"
        val Minus75Mod = findViewById<TextView>(R.id.minus75ResultMod)
        Minus75Mod.text = decimalFormat.format(modProposalValues[9])+"%"
        val Minus100Mod = findViewById<TextView>(R.id.minus100ResultMod)
        Minus100Mod.text = decimalFormat.format(modProposalValues[10])+"%"

        // The three summary fields use the same integer rounding but have no percent sign.
        val MinModView = findViewById<TextView>(R.id.MinMod)
        MinModView.text = decimalFormat.format(minMod)
        val ControllableModView = findViewById<TextView>(R.id.ControlMod)
        ControllableModView.text = decimalFormat.format(ProposedControllableMod)
        val ProposedModView = findViewById<TextView>(R.id.ExpMod)
        ProposedModView.text = decimalFormat.format(ProposedExpMod)
    }

    private fun setFieldVariables() {
        // Only display version 41 replaces the layout's title; every other value keeps the title
        // from mod_estimate.
        if(versionDisplay == 41) {
            val estimateTitle: TextView = findViewById(R.id.estimateTitle)
            estimateTitle.text = "Mod Estimate Based on Loss Change - California"
        }
    }

}
