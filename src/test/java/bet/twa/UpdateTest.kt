/*
 * Tests the app's update path through the helpers of AppTest: the version check against the local
 * API server, which stores "hasUpdate" in update preferences; the percentage gate for optional
 * updates; the banner's texts, release notes and close button; and what happens when no version
 * info arrives. The tests share state through updatePrefs, and several seed it with commit()
 * before launching so the activity reads the seeded values.
 */
package bet.twa

import android.text.Spanned
import android.view.View
import android.widget.TextView
import app.launcher.ReleaseNotesUrlSpan
import app.launcher.RemoteVersionInfoDTO
import bet.batery.`in`.twa.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateTest : AppTest() {
    @Test
    fun theCheckStoresHasUpdateFromTheServersAnswer() {
        val api = apiServer(versionInfo("mandatory"))
        val activity = launch().get()
        // The flag is awaited rather than read at once, because the server's answer can land after
        // launch returns.
        waitUntil { updatePrefs.getBoolean("hasUpdate", false) }
        assertEquals(2, activity.appUpdate!!.version)
        // The check must send the lang query parameter.
        assertTrue(api.requests.any { it.startsWith("/mobile/update/v2?lang=") })
    }

    @Test
    fun anOptionalUpdateReachesTheShareDrawnOncePerVersion() {
        // A dead host means no server answer sets the flag, so only the direct
        // checkUpdateAvailability calls below decide it.
        setFixedHost(deadHost)
        val activity = launch().get()
        fun check(status: String, percent: Float): Boolean {
            activity.checkUpdateAvailability(RemoteVersionInfoDTO(2, null, null, percent, null, status, null))
            return updatePrefs.getBoolean("hasUpdate", false)
        }
        // Seeds a drawn share of 0.5 for the current versionCode, so no new draw is made. A
        // percent of 0.4 is then below the share and gives no update, while 0.6 gives one.
        updatePrefs.edit().putFloat("coverageValue", 0.5f).putInt("lastCoverageGenVersion", activity.versionCode).commit()
        assertFalse(check("optional", 0.4f))
        assertTrue(check("optional", 0.6f))
        // A status other than "optional" skips the percentage gate, so even a percent of 0.0 gives
        // an update.
        assertTrue(check("other", 0.0f))
        // The drawn share stays at 0.5, so it is drawn only once per version.
        assertEquals(0.5f, updatePrefs.getFloat("coverageValue", -1f))
        // An older draw version forces a fresh draw on the next check, and that draw stamps the
        // current versionCode.
        updatePrefs.edit().putInt("lastCoverageGenVersion", activity.versionCode - 1).commit()
        check("optional", 0.0f)
        assertEquals(activity.versionCode, updatePrefs.getInt("lastCoverageGenVersion", -1))
    }

    @Test
    fun anOptionalUpdateShowsItsReleaseNotesAndCanBeClosed() {
        // Uses the same sample file that the API server stub answers with.
        val activity = bannerOf(java.io.File("stubs/apiserver/update-v2.json").readText())
        assertEquals(View.VISIBLE, activity.appUpdateContainer.visibility)
        assertEquals(activity.getString(R.string.app_update_title_available_2), activity.titleTv.text)
        assertEquals(activity.getString(R.string.app_update_action_available_2), activity.downloadBtn.text)
        val notes = activity.releaseNotesWidget
        // mapNotNull keeps only the TextView children, and trim drops surrounding whitespace
        // before comparing.
        val texts = (0 until notes.childCount).mapNotNull { notes.getChildAt(it) as? TextView }
        assertEquals(listOf("What is new:", "Faster start", "More at https://www.example.com/news"), texts.map { it.text.toString().trim() })
        val link = (texts.last().text as Spanned).getSpans(0, texts.last().text.length, ReleaseNotesUrlSpan::class.java)
        assertEquals("https://www.example.com/news", link.single().url)
        assertEquals(View.VISIBLE, activity.closeIv.visibility)
        // Closing hides the whole container, not just the button.
        activity.closeIv.performClick()
        assertEquals(View.GONE, activity.appUpdateContainer.visibility)
    }

    @Test
    fun aMandatoryUpdateCannotBeClosed() {
        // A mandatory status uses the strings without the _2 suffix and hides the close button.
        val activity = bannerOf(versionInfo("mandatory"))
        assertEquals(activity.getString(R.string.app_update_title_available), activity.titleTv.text)
        assertEquals(activity.getString(R.string.app_update_description_available), activity.descriptionTv.text)
        assertEquals(activity.getString(R.string.app_update_action_available), activity.downloadBtn.text)
        assertEquals(View.GONE, activity.closeIv.visibility)
    }

    @Test
    fun withoutVersionInfoAPendingUpdateOpensTheSite() {
        // With a pending flag and no reachable host, the activity still opens the https site and
        // keeps the banner hidden.
        updatePrefs.edit().putBoolean("hasUpdate", true).commit()
        setFixedHost(deadHost)
        val activity = launch().get()
        assertEquals("https", startedSite(activity).data!!.scheme)
        assertEquals(View.GONE, activity.appUpdateContainer.visibility)
    }
}
