/*
 * Runs the activity's advert-info loading on the Default dispatcher and suspends the caller until
 * it finishes.
 */
package app.launcher

import bet.twa.LauncherActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LauncherActivity.advertInfoCheck() {
    withContext(Dispatchers.Default) {
        loadAdvertInfoCoroutine()
    }
}
