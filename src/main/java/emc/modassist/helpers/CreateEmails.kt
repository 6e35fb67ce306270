/*
 * Builds an HTML email that summarizes an insurance mod analysis, writes it to a file and offers
 * it to email apps as an attachment. Each createEmailBody method reads an HTML template from the
 * app assets and computes loss and mod figures for the code in versionDisplay. It then fills the
 * template placeholders in order through String.format. The caller passes the resulting string to
 * sendEmail. sendEmail calls writeEmailFileToDisk, which picks the file name from the same
 * versionDisplay ranges, and then starts a chooser with the file's URI attached. The file and
 * stream fields are the only state kept between calls.
 */
package emc.modassist.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import emc.modassist.R
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Resources and activity launches go through the Context or Activity passed to each method, not
 * through this instance.
 */
class CreateEmails : AppCompatActivity () {
    /**
     * Set by writeEmailFileToDisk to the file for the matching versionDisplay range. It keeps its
     * last value between calls.
     */
    var file: File? = null
    /**
     * Opened, written and closed within a single writeEmailFileToDisk call.
     */
    private var out: FileOutputStream? = null
    /**
     * Read once at construction. The !! throws at construction if the directory is null.
     */
    private val root = Environment.getExternalStorageDirectory()!!
    /**
     * Used only by createEmailBodyV2 for its mod figures.
     */
    private val calcHelper = CalculateHelper()

    fun createEmailSubject(companyName: String): String {
        return "SmartMod Analysis - $companyName"
    }

    /**
     * Handles versionDisplay 1, 30 to 39, and codes above 50. Losses come from fieldValueArray at
     * indices that depend on the code. The experience and controllable mods are read from the
     * on-screen TextViews sevenTwo and nineTwo, with mods as the fallback. The result is an
     * eleven-row table that scales losses and the controllable mod from +100% down to -100%.
     */
    @Throws(IOException::class)
    fun createEmailBodyV1(companyName: String, notes: String, activity: Activity, versionDisplay: Int,
                          context: Context, fieldValueArray: Array<String>, mods: Array<String>): String {

        val resources = context.resources
        // The template is rebuilt line by line with CRLF endings, so the format string keeps the
        // template's line structure.
        val inputStream = resources.assets.open("Email_v1.html")
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        for (line in bufferedReader.lineSequence()) {
            stringBuilder.append("""$line${"\r\n"}""")
        }
        bufferedReader.close()
        //Determine StateName Result
        val stateName = when (versionDisplay) {
            1 -> "NCCI States"
            31 -> "Minnesota"
            32 -> "Michigan"
            33 -> "Wisconsin"
            34 -> "New York"
            35 -> "North Carolina"
            36 -> "Indiana"
            37 -> "Massachusetts"
            51 -> "New Jersey"
            else -> null
        }

        val combinedLosses: Double
        // If versionDisplay matches none of the three branches below, these stay 0.0 and every
        // figure in the table comes out as zero.
        var primaryLosses = 0.0
        var excessLosses = 0.0
        var controllableMod = 0.0
        var experienceMod = 0.0
        if (versionDisplay == 1) {
            // Index 8 has its commas stripped first, so "12,500" parses as 12500.0. Excess is
            // index 0 times index 5, so 20000 and 0.4 give 8000.
            primaryLosses = fieldValueArray[8].replace(",".toRegex(), "").toDouble()
            excessLosses = fieldValueArray[0].toDouble() * fieldValueArray[5].toDouble()
            // On-screen values win. A missing view or non-numeric text throws, and then the catch
            // falls back to mods[1] and mods[0].
            try {
                controllableMod = activity.findViewById<TextView>(R.id.nineTwo).text.toString().toDouble()
                experienceMod = activity.findViewById<TextView>(R.id.sevenTwo).text.toString().toDouble()
            } catch (e: Exception) {
                controllableMod = mods[1].toDouble()
                experienceMod = mods[0].toDouble()
            }
        }
        if (versionDisplay in 30..39) {
            excessLosses = fieldValueArray[0].toDouble()
            // In this range primary is index 1 with commas removed, and excess is index 0.
            primaryLosses = fieldValueArray[1].replace(",".toRegex(), "").toDouble()
            //Primary: (1), Factor(4), Excess: (0)
            try {
                controllableMod = activity.findViewById<TextView>(R.id.nineTwo).text.toString().toDouble()
                experienceMod = activity.findViewById<TextView>(R.id.sevenTwo).text.toString().toDouble()
            } catch (e: Exception) {
                controllableMod = mods[1].toDouble()
                experienceMod = mods[0].toDouble()
            }
        }
        if (versionDisplay > 50) {
            excessLosses = fieldValueArray[0].toDouble()
            // Above 50, index 1 is parsed as is, without the comma removal used above.
            primaryLosses = fieldValueArray[1].toDouble()
            try {
                controllableMod = activity.findViewById<TextView>(R.id.nineTwo).text.toString().toDouble()
                experienceMod = activity.findViewById<TextView>(R.id.sevenTwo).text.toString().toDouble()
            } catch (e: Exception) {
                controllableMod = mods[1].toDouble()
                experienceMod = mods[0].toDouble()
            }
        }

        //Calculate Values
        val defaultFormatter = NumberFormat.getNumberInstance()
        // Mods show two decimals below 50 and three from 50 up, so 0.9 prints as "0.90" or
        // "0.900".
        var modValueFormatter: NumberFormat = DecimalFormat("#0.00")
        if (versionDisplay > 49) {
            modValueFormatter = DecimalFormat("#0.000")
        }

        // Loss figures print as whole numbers with the default locale's grouping.
        defaultFormatter.maximumFractionDigits = 0
        if (versionDisplay > 49) {
            // From 50 up the summed losses are scaled by experienceMod. Example: 12000 + 8000 at
            // 0.95 gives 19000.
            combinedLosses = (excessLosses + primaryLosses) * experienceMod
        } else {
            combinedLosses = primaryLosses + excessLosses
        }

        var actualLosses: Double
        actualLosses = combinedLosses
        //Primary: (1), Factor(4), Excess: (0)
        if (versionDisplay in 30..39) {
            actualLosses = primaryLosses + (excessLosses - primaryLosses) * fieldValueArray[4].toDouble()
        }

        // Each loss row multiplies actualLosses by 2 down to 0. At 40000, +100% gives "80,000" and
        // -25% gives "30,000" in a comma-grouping locale.
        val hundredPercent = defaultFormatter.format(2 * actualLosses)
        val seventyFivePercent = defaultFormatter.format(actualLosses * 1.75)
        val fiftyPercent = defaultFormatter.format(actualLosses * 1.5)
        val twentyFivePercent = defaultFormatter.format(actualLosses * 1.25)
        val tenPercent = defaultFormatter.format(actualLosses * 1.1)
        val noChange = defaultFormatter.format(actualLosses)
        val minusTenPercent = defaultFormatter.format(actualLosses * 0.9)
        val minusTwentyFivePercent = defaultFormatter.format(actualLosses * 0.75)
        val minusFiftyPercent = defaultFormatter.format(actualLosses * 0.5)
        val minusSeventyFivePercent = defaultFormatter.format(actualLosses * 0.25)
        val minusHundredPercent = defaultFormatter.format(actualLosses * 0)

        defaultFormatter.maximumFractionDigits = 2
        // Each mod row adds the same fraction of controllableMod to experienceMod as its loss row.
        // With 0.90 and 0.20, +50% gives "1.00" and -50% gives "0.80".
        val modHundred = modValueFormatter.format(controllableMod + experienceMod)
        val modSeventyFive = modValueFormatter.format(controllableMod * 0.75 + experienceMod)
        val modFifty = modValueFormatter.format(controllableMod * 0.5 + experienceMod)
        val modTwentyFive = modValueFormatter.format(controllableMod * 0.25 + experienceMod)
        val modTen = modValueFormatter.format(controllableMod * .1 + experienceMod)
        val modZero = modValueFormatter.format(controllableMod * 0 + experienceMod)
        val modMinusTen = modValueFormatter.format(controllableMod * -0.1 + experienceMod)
        val modMinusTwentyFive = modValueFormatter.format(controllableMod * -0.25 + experienceMod)
        val modMinusFifty = modValueFormatter.format(controllableMod * -0.5 + experienceMod)
        val modMinusSeventyFive = modValueFormatter.format(controllableMod * -0.75 + experienceMod)
        val modMinusHundred = modValueFormatter.format(controllableMod * -1 + experienceMod)
        // With experience 0.90 and controllable 0.20, totals is "0.70".
        val totals = modValueFormatter.format(experienceMod - controllableMod)
        val excessRatio: String
        val excessRatioReplace: String
        // Only codes above 50 switch to the adjusted-loss label and the three-decimal ratio text,
        // matching modValueFormatter's three decimals there.
        excessRatio = if (versionDisplay > 50) {
            "Final Adjusted Losses"
        } else {
            "Primary + Excess Losses"
        }
        excessRatioReplace = if (versionDisplay > 50) {
            "1.000"
        } else {
            "1.00"
        }

        val template = stringBuilder.toString()
        // Arguments are positional and must match the Email_v1.html placeholders in order.
        // experienceMod and controllableMod are passed as raw Doubles, not as formatted strings.
        return java.lang.String.format(template, companyName, stateName, experienceMod,
            totals, controllableMod,
            excessRatioReplace, excessRatio, "+100%", hundredPercent, modHundred, "+75%", seventyFivePercent, modSeventyFive,
            "+50%", fiftyPercent, modFifty, "+25%", twentyFivePercent, modTwentyFive, "+10%", tenPercent, modTen, "No Change",
            noChange, modZero, "-10%", minusTenPercent, modMinusTen, "-25%", minusTwentyFivePercent, modMinusTwentyFive,
            "-50%", minusFiftyPercent, modMinusFifty, "-75%", minusSeventyFivePercent, modMinusSeventyFive, "-100%", minusHundredPercent,
            modMinusHundred, notes
        )
    }

    /**
     * fieldValueArray must hold at least five numeric strings: actual losses, expected losses,
     * credibility, limit charge and prior year mod.
     */
    @Throws(IOException::class)
    fun createEmailBodyV2(companyName: String, notes: String, versionDisplay: Int,
                          context: Context, fieldValueArray: Array<String>): String {
        // Reads Email_v2.html the same way as the other builders, with CRLF line endings.
        val resources = context.resources
        val inputStream = resources.assets.open("Email_v2.html")
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        for (line in bufferedReader.lineSequence()) {
            stringBuilder.append("""$line${"\r\n"}""")
        }
        bufferedReader.close()
        //Determine StateName Result
        var stateName: String? = null
        // Only codes 21 and 22 name a state. Any other code leaves stateName null.
        if (versionDisplay == 22) {
            stateName = "Delaware"
        }
        if (versionDisplay == 21) {
            stateName = "Pennsylvania"
        }

        //Calculate Values
        val defaultFormatter = NumberFormat.getNumberInstance()
        // Every mod figure in this body prints with three decimals.
        val modValueFormatter = DecimalFormat("#0.000")
        defaultFormatter.maximumFractionDigits = 0

        val actualLosses = fieldValueArray[0].toDouble()
        val expectedLosses = fieldValueArray[1].toDouble()
        val credibility = fieldValueArray[2].toDouble()
        val limitCharge = fieldValueArray[3].toDouble()
        val priorYearMod = fieldValueArray[4].toDouble()
        // calcHelper.CalculateV2() is called afresh for each figure, so each result depends only
        // on the arguments passed to it.
        val minimumMod = modValueFormatter.format(calcHelper.CalculateV2().determineMinimumModValue(priorYearMod))
        val maximumMod = modValueFormatter.format(calcHelper.CalculateV2().determineMaximumModValue(priorYearMod))
        val finalMod = modValueFormatter.format(calcHelper.CalculateV2().determineFinalModSet(actualLosses, expectedLosses, credibility,
            limitCharge, priorYearMod))
        // currentMod is computed from expected losses, credibility and limit charge alone, without
        // actual losses or the prior year mod.
        val currentMod = modValueFormatter.format(calcHelper.CalculateV2().determineModWithLoss(expectedLosses, credibility, limitCharge))
        val nextYearMod = modValueFormatter.format(calcHelper.CalculateV2().determineNextYearMod(actualLosses, expectedLosses, credibility,
            limitCharge, priorYearMod))
        val twoYearMod = modValueFormatter.format(calcHelper.CalculateV2().determineTwoYearMod(actualLosses, expectedLosses, credibility,
            limitCharge, priorYearMod))
        val threeYearMod = modValueFormatter.format(calcHelper.CalculateV2().determineThreeYearMod(actualLosses, expectedLosses, credibility,
            limitCharge, priorYearMod))

        val template = stringBuilder.toString()
        // Argument order must match Email_v2.html; priorYearMod is passed as the raw Double, not
        // formatted.
        return java.lang.String.format(template, companyName, stateName, finalMod, priorYearMod,
            minimumMod, maximumMod, currentMod, nextYearMod, twoYearMod, threeYearMod, notes
        )
    }

    /**
     * Builds the California body from Email_v4.html. True excess losses are blended from primary
     * and incurred losses with the IRF at index 5. Mods are scaled by 100 and shown as whole
     * numbers, in the same eleven-row layout as createEmailBodyV1.
     */
    @Throws(IOException::class)
    fun createEmailBodyV4(companyName: String, notes: String, context: Context, fieldValueArray: Array<String>, mods: Array<String>): String {
        val resources = context.resources
        val inputStream = resources.assets.open("Email_v4.html")
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        for (line in bufferedReader.lineSequence()) {
            stringBuilder.append("""$line${"\r\n"}""")
        }
        bufferedReader.close()

        // Only indices 0, 1 and 5 of fieldValueArray are read here.
        val actualIncurredLossesV4 = fieldValueArray[0].toDouble()
        val actualPrimaryLossesV4 = fieldValueArray[1].toDouble()
        val currentIRF = fieldValueArray[5].toDouble()

        // mods[0] is the experience mod and [1] the controllable mod, as in createEmailBodyV1.
        // Both are scaled by 100, so 0.95 shows as 95 with the "#0" pattern.
        val experienceModV4 = mods[0].toDouble() * 100
        val controllableModV4 = mods[1].toDouble() * 100

        //Calculate Values
        val defaultFormatter = NumberFormat.getNumberInstance()
        // "#0" rounds with DecimalFormat's default half-even mode, so 95.5 prints "96" and 94.5
        // prints "94".
        val modValueFormatter = DecimalFormat("#0")

        defaultFormatter.maximumFractionDigits = 0
        defaultFormatter.maximumFractionDigits = 0

        // Example: actual primary 30000, actual incurred 10000, IRF 0.4 gives
        // 30000 + (10000 - 30000) * 0.4 = 22000.
        val trueExcessLossesV4 = actualPrimaryLossesV4 + (actualIncurredLossesV4 - actualPrimaryLossesV4) * currentIRF

        // With trueExcessLossesV4 at 22000, +100% gives "44,000" and -50% gives "11,000".
        val hundredPercent = defaultFormatter.format(2 * trueExcessLossesV4)
        // With an experience mod of 95 and a controllable mod of 20, the +100% row shows "115".
        val modHundred = modValueFormatter.format(experienceModV4 + controllableModV4)
        val seventyFivePercent = defaultFormatter.format(trueExcessLossesV4 * 1.75)
        val fiftyPercent = defaultFormatter.format(trueExcessLossesV4 * 1.5)
        val twentyFivePercent = defaultFormatter.format(trueExcessLossesV4 * 1.25)
        val tenPercent = defaultFormatter.format(trueExcessLossesV4 * 1.1)
        val noChange = defaultFormatter.format(trueExcessLossesV4)
        val minusTenPercent = defaultFormatter.format(trueExcessLossesV4 * 0.9)
        val minusTwentyFivePercent = defaultFormatter.format(trueExcessLossesV4 * 0.75)
        val minusFiftyPercent = defaultFormatter.format(trueExcessLossesV4 * 0.5)
        val minusSeventyFivePercent = defaultFormatter.format(trueExcessLossesV4 * 0.25)
        val minusHundredPercent = defaultFormatter.format(trueExcessLossesV4 * 0)

        defaultFormatter.maximumFractionDigits = 2

        // The same example gives 95 + 20 * 0.75 = 110 for +75% and 95 - 5 = 90 for -25%.
        val modSeventyFive = modValueFormatter.format(experienceModV4 + controllableModV4 * .75)
        val modFifty = modValueFormatter.format(experienceModV4 + controllableModV4 * .5)
        val modTwentyFive = modValueFormatter.format(experienceModV4 + controllableModV4 * .25)
        val modTen = modValueFormatter.format(experienceModV4 + controllableModV4 * .1)
        val modZero = modValueFormatter.format(experienceModV4 + controllableModV4 * 0)
        val modMinusTen = modValueFormatter.format(experienceModV4 + controllableModV4 * -0.1)
        val modMinusTwentyFive = modValueFormatter.format(experienceModV4 + controllableModV4 * -0.25)
        val modMinusFifty = modValueFormatter.format(experienceModV4 + controllableModV4 * -0.5)
        val modMinusSeventyFive = modValueFormatter.format(experienceModV4 + controllableModV4 * -0.75)
        val modMinusHundred = modValueFormatter.format(experienceModV4 + controllableModV4 * -1)

        // With the same numbers, totals is "75".
        val totals = modValueFormatter.format(experienceModV4 - controllableModV4)
        val finalControllableMod = modValueFormatter.format(controllableModV4)
        val finalExperienceMod = modValueFormatter.format(experienceModV4)

        val template = stringBuilder.toString()
        // Argument order must match Email_v4.html: company, state, experience mod, totals,
        // controllable mod, eleven label, loss and mod triples, then notes.
        return java.lang.String.format(template, companyName, "California", finalExperienceMod,
            totals, finalControllableMod, "+100%", hundredPercent, modHundred, "+75%", seventyFivePercent,
            modSeventyFive, "+50%", fiftyPercent, modFifty, "+25%", twentyFivePercent,
            modTwentyFive, "+10%", tenPercent, modTen, "No Change", noChange, modZero,
            "-10%", minusTenPercent, modMinusTen, "-25%", minusTwentyFivePercent, modMinusTwentyFive,
            "-50%", minusFiftyPercent, modMinusFifty, "-75%", minusSeventyFivePercent, modMinusSeventyFive,
            "-100%", minusHundredPercent,  modMinusHundred, notes)
    }

    /**
     * Writes the body to disk, sets the Intent's type, attaches the file URI and opens a chooser.
     * An IOException from writing is printed, and no chooser is shown.
     */
    fun sendEmail(emailBody: String, email: Intent, versionDisplay: Int, context: Context) {
        try {
            val uriFile = writeEmailFileToDisk(emailBody, versionDisplay, context)

            // message/rfc822 narrows the chooser to apps that handle email messages.
            email.type = "message/rfc822"
            val uris = ArrayList<Uri>()
            // If writing was skipped, uriFile is Uri.EMPTY and is still attached.
            uris.add(uriFile)
            // The URI goes in as a one-element list, the form that putParcelableArrayListExtra
            // takes for EXTRA_STREAM.
            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

            val sendIntent = Intent.createChooser(email, "Send SmartMod Information")

            context.startActivity(sendIntent)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Writes the body under an app-specific folder on external storage and returns a URI for it.
     * On API 23 and up the URI comes from FileProvider; below that it is a file URI. Uri.EMPTY
     * comes back when storage cannot be written or the file cannot be opened. Other IOExceptions
     * propagate to the caller.
     */
    @Throws(IOException::class)
    fun writeEmailFileToDisk(fileContents: String, versionDisplay: Int, context: Context) : Uri {
        var uriFile: Uri? = null
        if (root.canWrite()) {
            // The folder sits under the external root and is created with its parents if absent.
            val rootAbsolutePath = root.absolutePath + "/Android/data/emc.modassist/files/SmartModEmail"
            val dir = File(rootAbsolutePath)
            dir.mkdirs()
            //Get the correct HTML email file
            if (versionDisplay == 1 || versionDisplay in 30..39 || versionDisplay > 50) {
                file = File(dir, "Email_v1.html")
            } else if (versionDisplay in 20..29) {
                file = File(dir, "Email_v2.html")
            } else if (versionDisplay in 40..49) {
                file = File(dir, "Email_v4.html")
            }
            try {
                out = FileOutputStream(file!!)
                // Kotlin's toByteArray encodes the string as UTF-8.
                out!!.write(fileContents.toByteArray())
                out!!.close()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The authority string must equal the authority of a FileProvider declared in
                    // the app manifest, or getUriForFile throws.
                    uriFile = FileProvider.getUriForFile(context, "com.emcins.smartmodprovider", file!!)
                } else {
                    uriFile = Uri.fromFile(file)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        }

        // Uri.EMPTY keeps the return type non-null when no file was written.
        return if (uriFile != null) uriFile else Uri.EMPTY
    }
}
