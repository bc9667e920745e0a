/*
 * Runnable that logs a message and sets the activity's pwaStarted flag to true when run.
 */
package app.launcher

import android.util.Log
import bet.twa.LauncherActivity

class CompletionCallback(private val activity: LauncherActivity) : Runnable {
    override fun run() {
        Log.i("com.example.twa", "PWA started completionCallback")
        activity.pwaStarted = true
    }
}
