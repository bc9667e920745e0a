/*
 * Closed set of update download states; only the progress and ready-to-install states carry data.
 */
package app.launcher

import java.io.File

sealed class DownloadState {
    object Idle : DownloadState()
    data class DownloadInProgress(val percentProgress: Int) : DownloadState()
    data class UpdateReadyToInstall(val apkFile: File) : DownloadState()
    object Failed : DownloadState()
}
