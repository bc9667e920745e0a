/*
 * Suspending entry point that hands progress tracking for one download ID to the activity.
 */
package app.launcher

import bet.twa.LauncherActivity

suspend fun appUpdateCoroutine(activity: LauncherActivity, downloadId: Long) {
    activity.trackDownloadProgress(downloadId)
}
