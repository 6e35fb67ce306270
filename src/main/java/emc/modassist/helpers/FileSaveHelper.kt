/*
 * Serialises entered field values into one comma-separated line and writes it to a "saved"
 * directory under external storage. A confirmation dialog follows. The line's layout depends on
 * the version number and the limited flag, both read from SmartModModelHelper. Write errors are
 * caught and printed, so the confirmation dialog appears whether or not the write succeeded.
 */
package emc.modassist.helpers

import android.app.Activity
import android.os.Environment

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter

class FileSaveHelper : AppCompatActivity() {
    private lateinit var expMod : String
    private var limited: Boolean = false
    private var newVersionDisplay: Int = 0

    fun saveFile(context: Activity, filename: String?, fieldValueArray: Array<String>?) {
        val smartModModelHelper = SmartModModelHelper()
        newVersionDisplay = smartModModelHelper.getNewVersionDisplay()
        // The array must hold at least 5 entries, 6 for versions 1 or above 30, and 9 for version
        // 1; a null array throws here.
        val rowA = fieldValueArray!![0]
        val rowB = fieldValueArray[1]
        val rowC = fieldValueArray[2]
        val rowD = fieldValueArray[3]
        val rowE = fieldValueArray[4]
        var rowF:String? = null
        var rowG: String? = null
        var rowH: String? = null
        var rowI: String? = null
        if (newVersionDisplay == 1 || newVersionDisplay > 30) {
            rowF = fieldValueArray[5]
        }
        if (newVersionDisplay == 1) {
            rowG = fieldValueArray[6]
            rowH = fieldValueArray[7]
            rowI = fieldValueArray[8]
        }
        limited = smartModModelHelper.getLimited()
        // When limited is set, the saved experience value is appended after the flag; otherwise
        // that slot is written empty.
        if (limited) {
            expMod = smartModModelHelper.getSavedExpMod()
            limited = true
        } else {
            limited = false
            expMod=""
        }
        // For a version matching none of the branches below, such as 15 or 30, data stays null,
        // and println writes the text "null". For version 1 the line looks like
        // "1,a,b,c,d,e,f,g,h,i,false,," with a trailing comma.
        var data: String? = null
        if (newVersionDisplay == 1) {

            data = "$newVersionDisplay,$rowA,$rowB,$rowC,$rowD,$rowE,$rowF,$rowG,$rowH,$rowI,$limited,$expMod,"

        }
        if (newVersionDisplay in 20..29) {
            data = "$newVersionDisplay,$rowA,$rowB,$rowC,$rowD,$rowE,$limited,$expMod,"
        }
        if (newVersionDisplay > 30) {
            data = "$newVersionDisplay,$rowA,$rowB,$rowC,$rowD,$rowE,$rowF,$limited,$expMod,"
        }

        writeFile(data, filename )
        val helper = DialogsHelper()
        val displayString = "File $filename has been saved"
        val type = "Alert"
        helper.savedFileDialog(context, displayString, type)
    }

    //writes file
    private fun writeFile(contents: String?, filename: String?) {

        val root: File = Environment.getExternalStorageDirectory()

        val savedDirPath = root.absolutePath + "/Android/data/emc.modassist/files/" + "saved"
        val outDir = File(savedDirPath)
        // mkdirs creates any missing parent directories, and its result is not checked. If the
        // directory cannot be made, FileOutputStream throws FileNotFoundException, which is caught
        // below.
        outDir.mkdirs()
        val file = File(outDir, filename!!)
        try {
            // FileOutputStream opened without append truncates an existing file of the same name,
            // so saving again overwrites it.
            val out = FileOutputStream(file)
            val pw = PrintWriter(out)
            pw.println(contents)
            pw.flush()
            pw.close()
            out.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
