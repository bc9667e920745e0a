/*
 * Runs the update job on IO, then passes a non-null result to checkUpdateAvailability back on the
 * caller's context.
 */
package app.launcher

import bet.twa.LauncherActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LauncherActivity.appUpdateCheck() {
    withContext(Dispatchers.IO) {
        LauncherActivityUpdateJob(this@appUpdateCheck)()
    }?.let { remoteVersionInfo ->
        this.checkUpdateAvailability(remoteVersionInfo)
    }
}
