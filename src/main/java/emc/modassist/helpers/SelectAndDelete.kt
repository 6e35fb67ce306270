/*
 * Lists the saved files folder under the app's external storage path and shows either a deletion
 * dialog with the file names or an alert when there is nothing to delete.
 */
package emc.modassist.helpers

import android.app.Activity
import android.os.Environment

import java.io.File

class SelectAndDelete {

    // Find the root of the external storage.
    private var root: File = Environment.getExternalStorageDirectory()

    private var dir: File =
        File(root.absolutePath + "/Android/data/emc.modassist/files/saved")

    /**
     * Holds the text of the alert most recently shown by run.
     */
    var message: String = ""

    fun run(context: Activity) {

        if (dir.exists()) {

            val dirFiles = dir.list()

            val files = ArrayList<String>()

            for (dirFile in dirFiles) {

                files.add(dirFile)

            }

            // Names are sorted ignoring case and copied back into the same array, so the dialog
            // shows them in that order; for example b.txt, A.txt becomes A.txt, b.txt.
            files.sortWith(String.CASE_INSENSITIVE_ORDER)

            for (i in 0 until files.size) {

                dirFiles[i] = files[i]

            }

            if (dirFiles.isEmpty()) {
                this.message = "Directory is empty."
                DialogsHelper().genericDialog(context, this.message, "Alert", ChoiceFunction().passedFunction(99, context))
            } else {
                DialogsHelper().analysisDeletionDialog(context,dirFiles)
            }
        } else {
            this.message = "Directory is empty or does not exist. Nothing to delete."
            DialogsHelper().genericDialog(context, this.message, "Alert", ChoiceFunction().passedFunction(99, context))

        }
    }
}
