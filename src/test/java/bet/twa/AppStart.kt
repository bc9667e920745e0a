/*
 * A manual harness that starts LauncherActivity against apiServer() and prints the site intent and
 * the update check result. It then destroys that activity and launches again to print the update
 * banner. Finally it keeps the main looper turning so the second activity's local web server
 * answers while it runs.
 */
package bet.twa

import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (not part of the test run): LauncherActivity as the launcher starts it, with the API
 * server stand-in, then once more to show the update that the stand-in offers. The second one's local
 * web server stays up for -Dstart.seconds.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val api = apiServer()
        val first = launch()
        val activity = first.get()
        println("Site intent: ${startedSite(activity).toUri(0)}")
        // The update request proves the first launch reached its check. The next wait ends on
        // either a stored hasUpdate flag or a null appUpdate, the two outcomes of that check.
        waitUntil { api.requests.any { it.startsWith("/mobile/update/v2") } }
        waitUntil { prefs("appUpdatePreferences").contains("hasUpdate") || activity.appUpdate == null }
        println("Update check: ${activity.appUpdate}, hasUpdate=${prefs("appUpdatePreferences").getBoolean("hasUpdate", false)}")
        // The first activity is destroyed before the second launch, so the second one starts fresh
        // rather than beside a running launch.
        first.pause().stop().destroy()
        val second = launch().get()
        println("Local web server: http://localhost:${second.webServerPort}")
        waitUntil(30000) { second.appUpdateContainer.visibility == View.VISIBLE || second.pwaStarted }
        if (second.appUpdateContainer.visibility == View.VISIBLE) {
            println("Update banner: ${second.titleTv.text} [${second.downloadBtn.text}]")
        }
        // start.seconds defaults to 30, giving a 30000 ms loop that idles the main looper every
        // 100 ms so queued UI and server callbacks keep running.
        val end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30)
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        api.stop()
    }
}
