/*
 * Lets the user pick a saved input file from a directory and opens the main screen filled with
 * that file's values. run lists the directory's names in case-insensitive order in a dialog. A
 * pick reads the chosen file, splits its last line on commas, and uses the model number in the
 * first field to decide which fields become which extras. passInputToMain stores that model number
 * with SmartModModelHelper, then starts MainView or MainViewLand and finishes the calling
 * activity. A missing or empty directory shows an alert instead.
 */
package emc.modassist.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.ui.MainView
import emc.modassist.ui.MainViewLand

import java.io.File
import java.io.IOException

@Suppress("SameParameterValue", "unused")
class MainViewSelectAndDisplay : AppCompatActivity()  {

    //mainview function - select saved file to open
    fun run(dir: File, activity: Activity, orientation: String) {

        //check for saved files
        if (dir.exists()) {
            val dirEntries = dir.list()
            val listedFiles = ArrayList<String>()
            for (element in dirEntries) {
                listedFiles.add(element)
            }
            // Sorting ignores case, so "b1" and "A2" are listed as A2 then b1, and the dialog
            // index later maps back into this same order.
            listedFiles.sortWith(String.CASE_INSENSITIVE_ORDER)
            val fileNames = arrayOfNulls<String>(listedFiles.size)
            for (i in listedFiles.indices) {
                fileNames[i] = listedFiles[i]
            }
            //check if no saved files are found, throw popup to inform
            if (fileNames.isEmpty()) {
                // This is the same call and alert as the missing-directory branch below, so an
                // empty directory and a missing one look alike to the user.
                ChoiceFunction().passedFunction(99, activity)
                DialogsHelper().genericDialog(activity, "There are not any saved inputs to open.", "Alert", Unit)
            } else {
                //if files found, show them in dropdown table
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Choose your saved inputs")
                // The dialog reports which as the row position, which is used directly as an index
                // into the sorted fileNames array.
                builder.setItems(fileNames) { _, which ->
                    //get name of file from dropdown; pass know criteria to read file
                    val selectedFileName = fileNames[which]
                    val extState = Environment.getExternalStorageState()
                    //read line from file
                    var str: String? = null
                    try {var entries = emptyArray<String>()
                        // When external storage is not mounted, the selection reads nothing and
                        // starts no screen.
                        if (extState == Environment.MEDIA_MOUNTED) {
                            val aFile = File(dir, selectedFileName)
                            val myReader = aFile.bufferedReader()
                            // The use block closes the reader even if reading throws.
                            val lines: List<String> = myReader.use { it.lineSequence().toList() }
                            for (line in lines) {
                                str = line
                                // Each pass overwrites entries, so only the file's last line is
                                // used; trailing empty fields are dropped, so "1,a,," gives two
                                // entries.
                                entries = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            }
                            //read entries from array and pass to mainview
                            val mySize = entries.size
                            // The first field is the model number that picks the layout below; it
                            // is also passed on as Entry0 and parsed again in passInputToMain.
                            val newVersionDisplay = entries[0].toInt()
                            val Entry0 = entries[0]
                            val Entry1 = entries[1]
                            val Entry2 = entries[2]
                            val Entry3 = entries[3]
                            val Entry4 = entries[4]
                            val Entry5 = entries[5]
                            var Entry6 = ""
                            // Fields 6 and 7 are optional here; for a model such as 21 with 8
                            // fields they become limited and mod, and Entry6m stays null.
                            if (mySize > 6) {
                                Entry6 = entries[6]
                            }
                            var Entry7 = ""
                            if (mySize > 7) {Entry7 = entries[7]}
                            //local variables for the extended entries
                            var Entry6m: String? = null
                            var limited = Entry6
                            var mod = Entry7
                            // For model 1 or above 30, field 6 goes to the Entry6 extra. Limited
                            // and mod are read from fields 7 and 8, each only when the file has
                            // it.
                            if (newVersionDisplay == 1 || newVersionDisplay > 30){
                                Entry6m = entries[6]
                                limited = ""
                                mod = ""
                                if (mySize > 7) {limited = entries[7]}
                                if (mySize > 8) {mod = entries[8]}
                            }
                            var Entry7nj:String? = null
                            var Entry8nj: String? = null
                            var Entry9nj: String? = null
                            // Model 1 overrides the step above: fields 7 to 9 fill the three extra
                            // entries, and limited and mod move to fields 10 and 11 when present.
                            if (newVersionDisplay == 1) {
                                Entry7nj = entries[7]
                                Entry8nj = entries[8]
                                Entry9nj = entries[9]
                                limited = ""
                                mod = ""
                                if (mySize > 10) {limited = entries[10]}
                                if (mySize > 11) {mod = entries[11]}
                            }
                            passInputToMain(Entry0, Entry1, Entry2, Entry3, Entry4, Entry5, Entry6m, Entry7nj, Entry8nj, Entry9nj, limited, mod, activity, orientation)
                        }
                    } catch (e: IOException) {
                        // Only read errors are caught here, and they are printed to standard
                        // output.
                        println("ReadError $e")
                    }
                }
                //show dropdown options
                builder.show()
            }
        } else {
            ChoiceFunction().passedFunction(99, activity)
            DialogsHelper().genericDialog(activity, "There are not any saved inputs to open.", "Alert", Unit)
        }
    }

    private fun passInputToMain(Entry0: String,Entry1: String, Entry2: String,Entry3: String, Entry4: String, Entry5: String,
        Entry6: String?,Entry7: String?, Entry8: String?, Entry9: String?, limited: String, mod: String,
                                activity: Activity,orientation:String) {
        // this is the choice/model to be used to update screen
        val newVersionDisplay = Entry0.toInt()
        // MainViewSetLayout later asks SmartModModelHelper for this value to choose its layout and
        // title, so it is set before the new screen starts.
        SmartModModelHelper().setNewVersionDisplay(newVersionDisplay)

        //call main view layout based on orientation
        var myIntent = Intent(activity, MainView::class.java)
        // Any orientation text other than "landscape" opens the portrait MainView.
        if (orientation == "landscape") {myIntent = Intent(activity, MainViewLand::class.java)}

        myIntent.putExtra("Entry1", Entry1)
        myIntent.putExtra("Entry2", Entry2)
        myIntent.putExtra("Entry3", Entry3)
        myIntent.putExtra("Entry4", Entry4)
        myIntent.putExtra("Entry5", Entry5)
        myIntent.putExtra("Entry6", Entry6)
        myIntent.putExtra("Entry7", Entry7)
        myIntent.putExtra("Entry8", Entry8)
        myIntent.putExtra("Entry9", Entry9)
        myIntent.putExtra("filename", "******")
        myIntent.putExtra("limited", limited)
        myIntent.putExtra("mod",mod)
        //start main view with the passed entries
        activity.startActivity(myIntent)
        // Finishing the caller removes it from the back stack, so Back does not return to the
        // screen that opened the file.
        activity.finish()
    }
}
