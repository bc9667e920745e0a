/*
 * Permission-result handler that saves a preference flag and then resumes the activity's data
 * loading.
 */
package app.launcher

import androidx.activity.result.ActivityResultCallback
import bet.twa.LauncherActivity

class NotificationPermissionCallback(private val activity: LauncherActivity) :
        ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean?) {
        with(activity.appBasePrefs.edit()) {
            // The flag is stored as true whether the result is granted, denied or null.
            putBoolean("notificationPermission", true)
            apply()
        }
        activity.loadData()
    }
}
