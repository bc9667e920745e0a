/*
 * Enqueues the APK url with the system DownloadManager, stores the returned id in appUpdatePrefs,
 * then follows that id through appUpdateCoroutine until the download settles.
 */
package bet.twa

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import androidx.core.content.edit
import app.launcher.appUpdateCoroutine

/**
 * Downloads the update APK into the app's external files dir and follows the download.
 */
class DownloadAppUpdate(private val activity: LauncherActivity, private val url: String) {
    suspend operator fun invoke() {
        val request = DownloadManager.Request(Uri.parse(url))
            .setDestinationInExternalFilesDir(activity, null, "update.apk")
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        // Stored under downloadID before tracking starts, so that LoadDataCoroutine can resume
        // following the same download after a restart.
        activity.appUpdatePrefs.edit { putLong("downloadID", downloadId) }
        appUpdateCoroutine(activity, downloadId)
    }
}
