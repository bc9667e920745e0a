/*
 * Runs when an update may be pending and chooses what the launch shows. If
 * LauncherActivityUpdateJob yields null, it starts the site on the main thread and stops.
 * Otherwise it makes the update banner visible and restores the saved download state from
 * appUpdatePrefs.
 */
package bet.twa

import android.view.View
import app.launcher.LauncherActivityUpdateJob
import app.launcher.appUpdateCoroutine
import app.launcher.fileDownloadStatusUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * With an update pending: shows the update banner, or opens the site when no version info comes.
 */
class LoadDataCoroutine(private val activity: LauncherActivity) {
    suspend operator fun invoke() {
        if (LauncherActivityUpdateJob(activity)() == null) {
            withContext(Dispatchers.Main) { activity.launchTwa() }
            return
        }
        withContext(Dispatchers.Main) { activity.appUpdateContainer.visibility = View.VISIBLE }
        // -1 marks no stored id. DownloadAppUpdate writes the id, and DownloadTest shows it
        // removed once the APK is saved, which leads to the apkFilePath branch instead.
        val downloadId = activity.appUpdatePrefs.getLong("downloadID", -1L)
        if (downloadId != -1L) {
            appUpdateCoroutine(activity, downloadId)
        } else {
            val apkFilePath = activity.appUpdatePrefs.getString("apkFilePath", null)
            withContext(Dispatchers.Main) { activity.fileDownloadStatusUpdate(apkFilePath) }
        }
    }
}
