package app.launcher

import bet.twa.LauncherActivity

suspend fun appUpdateCoroutine(activity: LauncherActivity, versionCode: Long) {
    activity.trackDownloadProgress(versionCode)
}
