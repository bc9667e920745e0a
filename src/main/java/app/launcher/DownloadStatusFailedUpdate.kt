/*
 * Extension that sets LauncherActivity's update display to DownloadState.Failed through
 * showUpdateStatus.
 */
package app.launcher

import bet.twa.LauncherActivity

/**
 * Shows the failed state of the download.
 */
fun LauncherActivity.downloadStatusFailedUpdate() {
    this.showUpdateStatus(DownloadState.Failed)
}
