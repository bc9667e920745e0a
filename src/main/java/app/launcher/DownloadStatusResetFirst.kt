package app.launcher

import bet.twa.LauncherActivity

/**
 * This has the same effect as resetSecond: both return the display to idle.
 */
fun LauncherActivity.resetFirst() {
    this.showUpdateStatus(DownloadState.Idle)
}
