/*
 * Extension that sets LauncherActivity's update display to DownloadState.Idle through
 * showUpdateStatus.
 */
package app.launcher

import bet.twa.LauncherActivity

/**
 * This has the same effect as resetMissingDownload: both return the display to idle.
 */
fun LauncherActivity.resetUnknownDownload() {
    this.showUpdateStatus(DownloadState.Idle)
}
