package app.launcher

import bet.twa.LauncherActivity

/**
 * Shows the done state without checking for any file on disk.
 */
fun LauncherActivity.downloadStatusDoneUpdate() {
    this.showUpdateStatus(DownloadState.Failed)
}
