/*
 * Robolectric tests of the update download behind the banner. A click enqueues through a
 * DownloadManager shadow, the test moves that request's status by hand, and it waits for the UI to
 * follow. The display goes from progress to the install button, or back to a Retry button. Store
 * updates, a blank APK url and an APK deleted before install each take their own path.
 */
package bet.twa

import android.app.DownloadManager
import android.view.View
import app.launcher.DownloadState
import bet.batery.`in`.twa.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager

/** Robolectric's DownloadManager, whose new downloads start pending as real ones do, not at status 0. */
@Implements(DownloadManager::class)
class PendingDownloadManager : ShadowDownloadManager() {
    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        // Set before the shadow records the request, so the first status the app polls is
        // STATUS_PENDING.
        shadowOf(request).status = DownloadManager.STATUS_PENDING
        return super.enqueue(request)
    }
}

@Config(shadows = [PendingDownloadManager::class])
class DownloadTest : AppTest() {
    /**
     * Clicks download, waits until downloadID is stored, then returns the shadow of exactly that
     * request so the test can drive its status.
     */
    private fun download(activity: LauncherActivity): ShadowDownloadManager.ShadowRequest {
        activity.downloadBtn.performClick()
        waitUntil { updatePrefs.contains("downloadID") }
        val manager = activity.getSystemService(DownloadManager::class.java)
        return shadowOf(shadowOf(manager).getRequest(updatePrefs.getLong("downloadID", -1)))
    }

    @Test
    fun aDownloadGoesFromTheButtonToReadyToInstall() {
        val activity = bannerOf(versionInfo("mandatory"))
        val request = download(activity)
        assertEquals("https://www.example.com/app.apk", request.uri.toString())
        // RUNNING must show the progress container and the in-progress title, and hide the
        // download button.
        request.status = DownloadManager.STATUS_RUNNING
        waitUntil { activity.progressContainer.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.app_update_title_in_progress), activity.titleTv.text)
        assertEquals(View.GONE, activity.downloadBtn.visibility)
        // The file is written first so the destination holds an APK when the download reports
        // success.
        File(request.destination.path!!).writeText("apk!")
        request.status = DownloadManager.STATUS_SUCCESSFUL
        waitUntil { activity.setupBtn.visibility == View.VISIBLE }
        // Success saves the path and the version from versionInfo (2) and drops downloadID, so a
        // later start goes to LoadDataCoroutine's apkFilePath branch.
        assertEquals(request.destination.path, updatePrefs.getString("apkFilePath", null))
        assertEquals(2, updatePrefs.getInt("apkFileVersion", -1))
        assertFalse(updatePrefs.contains("downloadID"))
    }

    @Test
    fun aFailedDownloadOffersRetry() {
        val activity = bannerOf(versionInfo("mandatory"))
        val request = download(activity)
        // A pending download already shows progress; waiting for it makes sure tracking is running
        // before the failure is set.
        waitUntil { activity.progressContainer.visibility == View.VISIBLE }
        request.status = DownloadManager.STATUS_FAILED
        waitUntil { activity.downloadBtn.visibility == View.VISIBLE }
        assertEquals("Retry", activity.downloadBtn.text)
    }

    @Test
    fun anApkUpdateWithoutAUrlOpensTheSite() {
        val activity = bannerOf(versionInfo("mandatory"))
        // A url of a single space counts as no url for an APK update: the click opens the site and
        // enqueues nothing.
        activity.appUpdate = activity.appUpdate!!.copy(url = " ")
        activity.downloadBtn.performClick()
        startedSite(activity)
        assertFalse(updatePrefs.contains("downloadID"))
    }

    @Test
    fun aStoreUpdateOpensItsLinkElseTheStorePage() {
        // With url_type store, the click views the given url. With a null url it falls back to the
        // market details page of bet.batery.in.twa.
        val activity = bannerOf(versionInfo("mandatory", "store"))
        activity.downloadBtn.performClick()
        assertEquals("https://www.example.com/app.apk", shadowOf(activity).nextStartedActivity.dataString)
        activity.appUpdate = activity.appUpdate!!.copy(url = null)
        activity.downloadBtn.performClick()
        assertEquals("market://details?id=bet.batery.in.twa", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun installingAnApkThatIsGoneShowsIdle() {
        val activity = bannerOf(versionInfo("mandatory"))
        // Puts an APK where DownloadAppUpdate would save it and shows it ready to install, then
        // deletes it before the install click.
        val apk = File(activity.getExternalFilesDir(null), "update.apk").apply { writeText("apk!") }
        activity.showUpdateStatus(DownloadState.UpdateReadyToInstall(apk))
        apk.delete()
        activity.setupBtn.performClick()
        // The install click finds no file and shows Idle: the install button is hidden and
        // download is offered again.
        assertEquals(View.GONE, activity.setupBtn.visibility)
        assertEquals(View.VISIBLE, activity.downloadBtn.visibility)
    }
}
