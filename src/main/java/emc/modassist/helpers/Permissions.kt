/*
 * Checks and requests WRITE_EXTERNAL_STORAGE at run time for a given activity. A caller can check
 * first and request only when the permission is not granted.
 */
package emc.modassist.helpers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import emc.modassist.model.AppVars

class Permissions {

    fun checkWritePermissions(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
    }

    // The answer arrives in the activity's onRequestPermissionsResult.
    fun setPermissions(activity: Activity) {
        // AppVars.REQUEST_WRITE_STORAGE is the request code the activity matches to recognise this
        // answer among its permission results.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            AppVars.REQUEST_WRITE_STORAGE)
    }
}
