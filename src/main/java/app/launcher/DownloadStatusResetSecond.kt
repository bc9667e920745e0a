package app.launcher

import bet.twa.LauncherActivity

/**
 * This has the same effect as resetFirst: both return the display to idle.
 */
fun LauncherActivity.resetSecond() {
    this.showUpdateStatus(DownloadState.Idle)
}
