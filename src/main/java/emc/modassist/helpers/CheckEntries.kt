package emc.modassist.helpers

import android.app.Activity
import android.widget.EditText
import emc.modassist.R

/**
 * Validates the input rows of one calculator screen. The labels and rules for each row depend on
 * versionDisplay.
 */
class CheckEntries {

    //This method checks to see if mandatory fields have been entered.  If all is good,
    //then it returns true.  If errors, then false is returned
    fun checkEntries(versionDisplay:Int, mView:Activity):Boolean {

        // Fields are checked in order from A to I. The first failure shows its dialog, moves focus
        // and returns false, so later fields are never read. Reaching the end always returns true.
        var returnValue = true
        var errorMessage:String

        errorMessage = ""

        //When taking values, first thing to do is check to see if field or other entry
        //point is empty or not.  If empty, then throw mandatory error message.
        //However, not having message return may mean entered value is not numeric
        //So, a function checks the field for being numeric and returns boolean
        //based on this finding
        val rowAText = mView.findViewById<EditText>(R.id.rowAEdit)
        // Whitespace-only input counts as empty, because the trim removes every char at or below
        // space, tabs and newlines included.
        val rowAStringClean = rowAText.text.toString()
        val rowACleanVal = rowAStringClean.trim { it <= ' ' }.isEmpty() || rowAStringClean == ""
        if (rowACleanVal) {
            // The labels follow versionDisplay as 1, 20..30, 30..50 and 50..60. The ranges share
            // endpoints and the first matching branch wins, so 30 gets the 20..30 label and 50 the
            // 30..50 label. A version in none of them leaves the message empty.
            if (versionDisplay == 1) errorMessage = "Row A has not been entered"
            else if (versionDisplay in 20..30) errorMessage = "Actual Losses(A) has not been entered"
            else if (versionDisplay in 30..50) errorMessage = "Actual Incurred Losses has not been entered"
            else if (versionDisplay in 50..60) errorMessage = "Expected Excess has not been entered"
            // Choice 99 matches no branch in ChoiceFunction, so this only shows the dialog and
            // focuses the field.
            handleCallBack(rowAText, 99, errorMessage, mView)
            return false
        }
        //if rowA does have value, then next need to make sure that it is numeric
        val isARowANumeric = mustBeNumericCheck(rowAText)
        //need to make sure rowA component is numeric.  If not, show an error dialog
        if (!isARowANumeric) {
            errorMessage = ""
            if (versionDisplay == 1) errorMessage = "Row A must be numeric"
            else if (versionDisplay in 20..30) errorMessage = "Actual Losses(A) must be numeric"
            else if (versionDisplay in 30..50) errorMessage = "Actual Incurred Losses must be numeric"
            else if (versionDisplay in 50..60) errorMessage = "Expected Excess must be numeric"
            handleCallBack(rowAText, 99, errorMessage, mView)
            return false
        }

        //need to further test versionDisplay for aggregate loss value
        if (versionDisplay == 1) {
            // The numeric check has already passed on the same text, and the catch repeats the
            // range message if parsing still fails.
            try {
                val aValue = rowAText.text.toString()
                    .toDouble()
                // Both ends are excluded: 0 and 1 fail, 0.25 passes.
                if (aValue <= 0 || aValue >= 1) {
                    errorMessage = "Row A Entry must be between 0 and 1"
                    handleCallBack(rowAText, 99, errorMessage, mView)
                    return false
                }
            } catch (e: Exception) {
                errorMessage = "Row A Entry must be between 0 and 1"
                handleCallBack(rowAText, 99, errorMessage, mView)
                return false
            }
        }

        val rowBText = mView.findViewById<EditText>(R.id.rowBEdit)
        val rowBStringClean = rowBText.text.toString()
        val rowBCleanVal = rowBStringClean.trim { it <= ' ' }.isEmpty() || rowBStringClean == ""
        if (rowBCleanVal) {
            if (versionDisplay == 1) {
                // For version 1 a blank row B is filled with "0" rather than rejected. This runs
                // before the numeric check, which then passes on "0".
                rowBText.setText("0")
            }
            else {
                if (versionDisplay in 20..30) errorMessage = "Expected Losses(E) has not been entered"
                else if (versionDisplay in 30..50) errorMessage = "Actual Primary Losses has not been entered"
                else if (versionDisplay in 50..60) errorMessage = "Expected Normal has not been entered"
                handleCallBack(rowBText, 99, errorMessage, mView)
                return false
            }
        }
        val isBRowBNumeric = mustBeNumericCheck(rowBText)
        //need to make sure rowB component is numeric.  If not, show an error dialog
        if (!isBRowBNumeric) {
            if (versionDisplay == 1) {
                // For version 1, non-numeric row B text is overwritten with "0", dropping what was
                // typed, and validation goes on.
                rowBText.setText("0")
            }
            else {
                if (versionDisplay in 20..30) errorMessage = "Expected Losses(E) must be numeric"
                else if (versionDisplay in 30..50) errorMessage = "Actual Primary Losses must be numeric"
                else if (versionDisplay in 50..60) errorMessage = "Expected Normal must be numeric"
                handleCallBack(rowBText, 99, errorMessage, mView)
                return false
            }
        }

        //if rowA and rowB are ok, then continue
        val rowCText = mView.findViewById<EditText>(R.id.rowCEdit)
        val rowCStringClean = rowCText.text.toString()
        val rowCCleanVal = rowCStringClean.trim { it <= ' ' }.isEmpty() || rowCStringClean == ""
        if (rowCCleanVal) {
            if (versionDisplay == 1) errorMessage = "Row C has not been entered"
            else if (versionDisplay in 20..30) errorMessage = "Credibility(C) has not been entered"
            else if (versionDisplay in 30..50) errorMessage = "Expected Losses has not been entered"
            else if (versionDisplay in 50..60) errorMessage = "Risk Modified Excess has not been entered"
            handleCallBack(rowCText, 99, errorMessage, mView)
            return false
        }

        //then need to check for numeric entry
        val isCRowCNumeric = mustBeNumericCheck(rowCText)
        //need to make sure rowC component is numeric.  if not, show an error dialog
        if (!isCRowCNumeric) {
            if (versionDisplay == 1) errorMessage = "Row C must be numeric"
            else if (versionDisplay in 20..30) errorMessage = "Credibility(C) must be numeric"
            else if (versionDisplay in 30..50) errorMessage = "Expected Losses must be numeric"
            else if (versionDisplay in 50..60) errorMessage = "Risk Modified Excess must be numeric"
            handleCallBack(rowCText, 99, errorMessage, mView)
            return false
        }
        //Inherent in the numeric check is that the entry is double.  But other cases to make sure
        //number is between 0 and 1 for (1 > C > 0)
        if (versionDisplay in 20..30) {
            try {
                val cValue = rowCText.text.toString()
                    .toDouble()
                if (cValue <= 0 || cValue >= 1) {
                    errorMessage = "Credibility must be between 0 and 1"
                    handleCallBack(rowCText, 99, errorMessage, mView)
                    return false
                }
            } catch (e: Exception) {
                errorMessage = "Credibility must be between 0 and 1"
                handleCallBack(rowCText, 99, errorMessage, mView)
                return false
            }
        }

        val rowDText = mView.findViewById<EditText>(R.id.rowDEdit)
        val rowDStringClean = rowDText.text.toString()
        val rowDCleanVal = rowDStringClean.trim { it <= ' ' }.isEmpty() || rowDStringClean == ""
        if (rowDCleanVal) {
            if (versionDisplay == 1) errorMessage = "Row D has not been entered"
            else if (versionDisplay in 20..30) errorMessage = "Limit Charge(L*C) has not been entered"
            else if (versionDisplay in 30..50) errorMessage = "Expected Primary Losses has not been entered"
            else if (versionDisplay in 50..60) errorMessage = "Risk Modified Normal has not been entered"
            handleCallBack(rowDText, 99, errorMessage, mView)
            return false
        }
        //then need to check for numeric entry
        val isDRowDNumeric = mustBeNumericCheck(rowDText)
        //need to make sure rowD component is numeric.  if not, show an error dialog
        if (!isDRowDNumeric) {
            if (versionDisplay == 1) errorMessage = "Row D must be numeric"
            else if (versionDisplay in 20..30) errorMessage = "Limit Charge(L*C) must be numeric"
            else if (versionDisplay in 30..50) errorMessage = "Expected Primary Losses must be numeric"
            else if (versionDisplay in 50..60) errorMessage = "Risk Modified Normal must be numeric"
            handleCallBack(rowDText, 99, errorMessage, mView)
            return false
        }

        val rowEText = mView.findViewById<EditText>(R.id.rowEEdit)
        val rowEStringClean = rowEText.text.toString()
        val rowECleanVal = rowEStringClean.trim { it <= ' ' }.isEmpty() || rowEStringClean == ""
        if (rowECleanVal) {
            // Row E splits 30..50 into 30..40 and 40..50, and 40 takes the 30..40 labels.
            if (versionDisplay == 1) errorMessage = "Row E has not been entered"
            else if (versionDisplay in 20..30) errorMessage = "Prior Year Mod has not been entered"
            else if (versionDisplay in 30..40) errorMessage = "Weight Factor has not been entered"
            else if (versionDisplay in 40..50) errorMessage = "Credibility Primary has not been entered"
            else if (versionDisplay in 50..60) errorMessage = "Credibility Excess has not been entered"
            handleCallBack(rowEText, 99, errorMessage, mView)
            return false
        }
        //then need to check for numeric entry
        val isERowENumeric = mustBeNumericCheck(rowEText)
        if (!isERowENumeric) {
            if (versionDisplay == 1) errorMessage = "Row E must be numeric"
            else if (versionDisplay in 20..30) errorMessage = "Prior Year Mod must be numeric"
            else if (versionDisplay in 30..40) errorMessage = "Weight Factor must be numeric"
            else if (versionDisplay in 40..50) errorMessage = "Credibility Primary must be numeric"
            else if (versionDisplay in 50..60) errorMessage = "Credibility Excess must be numeric"
            handleCallBack(rowEText, 99, errorMessage, mView)
            return false
        }

        //if row E is numeric, then weight factor and credibility excess versions
        //also need the value to be between 0 and 1
        if (versionDisplay in 30..40 || versionDisplay > 50) {
            try {
                val eValue = rowEText.text.toString().toDouble()
                if (versionDisplay in 30..40 && (eValue <= 0 || eValue >= 1)) {
                    errorMessage = "Weight Factor(W) must be between 0 and 1"
                    handleCallBack(rowEText, 99, errorMessage, mView)
                    return false
                }
                if (versionDisplay > 50 && (eValue <= 0 || eValue >= 1)) {
                    errorMessage = "Credibility Excess must be between 0 and 1"
                    handleCallBack(rowEText, 99, errorMessage, mView)
                    return false
                }
            } catch (e: Exception) {
                // The catch picks its message by version: above 50 says Credibility Excess,
                // everything else Weight Factor.
                errorMessage = "Weight Factor(W) must be between 0 and 1"
                if (versionDisplay > 50) errorMessage = "Credibility Excess must be between 0 and 1"
                handleCallBack(rowEText, 99, errorMessage, mView)
                return false
            }
        }

        //if aggregate loss version or version > 30 then next acceptable field is field F
        if (versionDisplay == 1 || versionDisplay > 30) {
            val rowFText = mView.findViewById<EditText>(R.id.rowFEdit)
            val rowFStringClean = rowFText.text.toString()
            val rowFCleanVal = rowFStringClean.trim { it <= ' ' }.isEmpty() || rowFStringClean == ""
            if (rowFCleanVal) {
                errorMessage = ""
                if (versionDisplay == 1) errorMessage = "Row F has not been entered"
                else if (versionDisplay in 30..40) errorMessage = "Ballast Value has not been entered"
                else if (versionDisplay in 40..50) errorMessage = "Credibility Excess has not been entered"
                else if (versionDisplay in 50..60) errorMessage = "Credibility Normal has not been entered"
                handleCallBack(rowFText, 99, errorMessage, mView)
                return false
            }
            //then need to check for numeric entry
            //if NOT double entry
            val isFRowFNumeric = mustBeNumericCheck(rowFText)
            if (!isFRowFNumeric) {
                errorMessage = ""
                if (versionDisplay == 1) errorMessage = "Row F must be numeric"
                else if (versionDisplay in 30..40) errorMessage = "Ballast Value must be numeric"
                else if (versionDisplay in 40..50) errorMessage = "Credibility Excess must be numeric"
                else if (versionDisplay in 50..60) errorMessage = "Credibility Normal must be numeric"
                handleCallBack(rowFText, 99, errorMessage, mView)
                return false
            }
            //credibility versions above 40 need the value to be between 0 and 1
            try {
                val fValue = rowFText.text.toString().toDouble()
                // Versions 41..50 and above 50 bound row F to (0, 1). Version 1 and 31..40 accept
                // any number in row F.
                if (versionDisplay in 41..50 && (fValue <= 0 || fValue >= 1)) {
                    errorMessage = "Credibility Excess must be between 0 and 1"
                    handleCallBack(rowFText, 99, errorMessage, mView)
                    return false
                }
                if (versionDisplay > 50 && (fValue <= 0 || fValue >= 1)) {
                    errorMessage = "Credibility Normal must be between 0 and 1"
                    handleCallBack(rowFText, 99, errorMessage, mView)
                    return false
                }
            } catch (e: Exception) {
                // Up to version 40 a parse failure here is ignored and validation continues.
                if (versionDisplay > 40) {
                    errorMessage = ""
                    if (versionDisplay in 41..50) errorMessage = "Credibility Excess must be between 0 and 1"
                    if (versionDisplay > 50) errorMessage = "Credibility Normal must be between 0 and 1"
                    handleCallBack(rowFText, 99, errorMessage, mView)
                    return false
                }
            }
        }
        //otherwise, if aggr loss version then next field is Section G
        //first, test that this is aggregate loss function
        if (versionDisplay == 1) {
            //next test is if section G is filled correctly.
            val rowGText = mView.findViewById<EditText>(R.id.rowGEdit)
            val rowGStringClean = rowGText.text.toString()
            val rowGCleanVal = rowGStringClean.trim { it <= ' ' }.isEmpty() || rowGStringClean == ""
            if (rowGCleanVal) {
                errorMessage = "Row G has not been entered."
                handleCallBack(rowGText, 99, errorMessage, mView)
                return false
            }
            //then need to check for numeric entry
            val gNumericCheck = mustBeNumericCheck(rowGText)
            if (!gNumericCheck) {
                errorMessage = "Row G must be numeric."
                handleCallBack(rowGText, 99, errorMessage, mView)
                return false
            }
            //next test is if section H is filled correctly.
            val rowHText = mView.findViewById<EditText>(R.id.rowHEdit)
            val rowHStringClean = rowHText.text.toString()
            val rowHCleanVal = rowHStringClean.trim { it <= ' ' }.isEmpty() || rowHStringClean == ""
            if (rowHCleanVal) {
                errorMessage = "Row H has not been entered."
                handleCallBack(rowHText, 99, errorMessage, mView)
                return false
            }
            //then need to check for numeric entry
            val hNumericCheck = mustBeNumericCheck(rowHText)
            if (!hNumericCheck) {
                errorMessage = "Row H must be numeric."
                handleCallBack(rowHText, 99, errorMessage, mView)
                return false
            }

            //next test is if section I is filled correctly.
            val rowIText = mView.findViewById<EditText>(R.id.rowIEdit)
            val rowIStringClean = rowIText.text.toString()
            val rowICleanVal = rowIStringClean.trim { it <= ' ' }.isEmpty() || rowIStringClean == ""
            if (rowICleanVal) {
                errorMessage = "Row I has not been entered."
                handleCallBack(rowIText, 99, errorMessage, mView)
                return false
            }
            //then need to check for numeric entry
            val iNumericCheck = mustBeNumericCheck(rowIText)
            if (!iNumericCheck) {
                errorMessage = "Row I must be numeric."
                handleCallBack(rowIText, 99, errorMessage, mView)
                return false
            }
        }
        //else, then at end of path return true
        return returnValue
    }

    //runs the given choice, shows the error message and moves focus to the field in error
    private fun handleCallBack(editText: EditText, choice:Int, message:String, activity:Activity) {
        // The choice step runs first, then the error dialog, then the focus request. With choice
        // 99 the first step has no effect.
        ChoiceFunction().passedFunction(choice, activity)
        DialogsHelper().errorDialog(activity, message, Unit)
        editText.requestFocus()
    }

    //check for numeric
    private fun mustBeNumericCheck(textField:EditText) : Boolean {
        // Accepts whatever Double parsing accepts, such as "1e3", " 2.5 " with surrounding spaces,
        // or "NaN". Only NumberFormatException is caught.
        var returnValue = true
        try {
            textField.text.toString().toDouble()
        }
        catch (e:java.lang.NumberFormatException) {
            returnValue = false
        }
        return returnValue
    }

}
