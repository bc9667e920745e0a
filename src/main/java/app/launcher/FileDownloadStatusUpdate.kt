/*
 * Shows UpdateReadyToInstall when the path names an existing file, and Idle for a null path or a
 * missing file.
 */
package app.launcher

import bet.twa.LauncherActivity
import java.io.File

fun LauncherActivity.fileDownloadStatusUpdate(filePath: String?) {
    val file = filePath?.let { File(it) }
    val download =
        if (file != null && file.exists()) DownloadState.UpdateReadyToInstall(file) else DownloadState.Idle
    this.showUpdateStatus(download)
}
