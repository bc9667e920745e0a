package app.launcher

import bet.twa.LauncherActivity
import kotlinx.coroutines.CoroutineScope

class ShowStatusCoroutine(
    private val activity: LauncherActivity,
    private val status: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // status is passed on as the progress value without any range check.
        activity.showUpdateStatus(DownloadState.DownloadInProgress(status))
    }
}
