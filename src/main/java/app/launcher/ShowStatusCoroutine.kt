package app.launcher

import bet.twa.LauncherActivity
import kotlinx.coroutines.CoroutineScope

class ShowStatusCoroutine(
    private val activity: LauncherActivity,
    private val progress: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // progress is passed on without any range check.
        activity.showUpdateStatus(DownloadState.DownloadInProgress(progress))
    }
}
