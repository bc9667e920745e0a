/*
 * Robolectric tests of how LauncherActivity opens the site. They cover deep-link extras turned
 * into a JSON query parameter and the order among intent data, EXTRA_URL, fixedHost and the
 * default host. They also cover a share opened beside a running launch, and restoring a saved
 * locale only when that language is shipped.
 */
package bet.twa

import android.content.Intent
import android.net.Uri
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class LaunchTest : AppTest() {
    @Test
    fun deepLinkReachesTheSiteAndComingBackFinishes() {
        setFixedHost(deadHost)
        val controller = launch(Intent(Intent.ACTION_MAIN).putExtra("EXTRA_OPEN_SCREEN", "match").putExtra("EXTRA_OBJECT_ID", "42"))
        val site = startedSite(controller.get()).data!!
        // EXTRA_OPEN_SCREEN and EXTRA_OBJECT_ID become the deepLink parameter as a JSON object
        // with alias and objectId.
        assertEquals("{ \"alias\": \"match\", \"objectId\": \"42\" }", site.getQueryParameter("deepLink"))
        // Coming back through stop and restart after the site was started finishes the activity.
        controller.pause().stop().restart()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun siteUrlComesFromDataThenExtraThenFixedHostThenManifest() {
        fun siteOf(intent: Intent): String {
            val site = startedSite(launch(intent).get()).data!!
            closeAll()
            // The query is cleared so only the base URL is compared.
            return site.buildUpon().clearQuery().build().toString()
        }
        setFixedHost(deadHost)
        val withExtra = Intent(Intent.ACTION_MAIN).putExtra("EXTRA_URL", "https://extra.example.com/page")
        assertEquals("https://data.example.com/", siteOf(Intent(withExtra).setData(Uri.parse("https://data.example.com/"))))
        assertEquals("https://extra.example.com/page", siteOf(withExtra))
        assertEquals("https://$deadHost", siteOf(Intent(Intent.ACTION_MAIN)))
        setFixedHost("")
        assertEquals("https://www.example.com/", siteOf(Intent(Intent.ACTION_MAIN)))
    }

    @Test
    fun aShareOpensTheSiteBesideARunningLaunchWithTheShareTarget() {
        setFixedHost(deadHost)
        launch()
        ShadowLog.clear()
        // A plain-text ACTION_SEND while the first launch runs must stay open, start the site, and
        // log no failure that mentions share.
        val share = launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")).get()
        assertFalse(share.isFinishing)
        startedSite(share)
        assertTrue(ShadowLog.getLogsForTag("TWALauncherActivity").none { it.msg.startsWith("Failed") && "share" in it.msg })
        // A further plain MAIN launch, now a second one, finishes at once.
        assertTrue(launch().get().isFinishing)
    }

    @Test
    fun theSavedLocaleIsRestoredOnlyWhenShipped() {
        val before = Locale.getDefault()
        setFixedHost(deadHost)
        // "xx" is not shipped, so the default locale is left alone; "en" is shipped, so it becomes
        // the default.
        prefs("appBasePreferences").edit().putString("appLocale", "xx").commit()
        launch()
        assertEquals(before, Locale.getDefault())
        closeAll()
        prefs("appBasePreferences").edit().putString("appLocale", "en").commit()
        launch()
        assertEquals(Locale("en"), Locale.getDefault())
        // Restored so that later tests start from the original default locale.
        Locale.setDefault(before)
    }
}
