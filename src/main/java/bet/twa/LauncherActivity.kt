/*
 * Runs a Trusted Web Activity launcher that may show an in-app update banner and hosts a local
 * embedded web server before it opens the site. onCreate applies a stored locale and may request
 * notification permission. It starts background checks and builds a splash. On a first launch, or
 * on a data or share intent, it starts the Netty server and calls loadData; otherwise it finishes.
 * loadData reads the update flags that checkUpdateAvailability writes into appUpdatePrefs, then
 * either loads update data in the background or calls launchTwa directly. showUpdateStatus draws
 * each DownloadState into the banner views, and trackDownloadProgress polls DownloadManager once a
 * second and records the finished APK. launchTwa builds the launch URL with the server's host and
 * port, trusted origins and share data, then hands the intent to TwaLauncher.
 */
package bet.twa

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Color
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BulletSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.trusted.ScreenOrientation
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import androidx.browser.trusted.sharing.ShareData
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.launcher.advertInfoCheck
import app.launcher.AppTrustManager
import app.launcher.appUpdateCheck
import bet.twa.DownloadAppUpdate
import app.launcher.fileDownloadStatusUpdate
import app.launcher.downloadStatusFailedUpdate
import app.launcher.resetMissingDownload
import app.launcher.ShowStatusCoroutine
import app.launcher.DownloadState
import app.launcher.DownloadState.DownloadInProgress
import app.launcher.DownloadState.Failed
import app.launcher.DownloadState.Idle
import app.launcher.DownloadState.UpdateReadyToInstall
import app.launcher.resetUnknownDownload
import app.launcher.EmbeddedServerConfigurator
import app.launcher.HideUpdateBannerListener
import app.launcher.HttpClientConfigurer
import app.launcher.InstallApkClickListener
import bet.twa.LoadDataCoroutine
import app.launcher.pushOpenReportCoroutine
import app.launcher.TextBlock
import app.launcher.TextBlock.BulletListItem
import app.launcher.TextBlock.LineBreak
import app.launcher.TextBlock.SimpleText
import app.launcher.LineBreakFactory
import app.launcher.ReleaseNotesUrlSpan
import app.launcher.RemoteVersionInfoDTO
import app.launcher.ResolveHostCoroutine
import app.launcher.CompletionCallback
import app.launcher.NotificationPermissionCallback
import app.launcher.PermissionGrantListener
import app.launcher.UpdateButtonClickListener
import bet.batery.`in`.twa.R
import com.google.androidbrowserhelper.trusted.ChromeLegacyUtils
import com.google.androidbrowserhelper.trusted.ChromeOsSupport
import com.google.androidbrowserhelper.trusted.ChromeUpdatePrompt
import com.google.androidbrowserhelper.trusted.LauncherActivityMetadata
import com.google.androidbrowserhelper.trusted.ManageDataLauncherActivity
import com.google.androidbrowserhelper.trusted.TwaLauncher
import com.google.androidbrowserhelper.trusted.Utils
import com.google.androidbrowserhelper.trusted.sharing.SharingUtils
import com.google.androidbrowserhelper.trusted.splashscreens.PwaWrapperSplashScreenStrategy
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.io.File
import java.security.SecureRandom
import java.util.Locale
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's HttpClient: its own SSLContext with AppTrustManager, and the app name in the user agent.
 */
fun Context.appHttpClient(): HttpClient {
    // AppTrustManager is the only trust manager passed to init, so it is the one that checks
    // server certificates for every connection this client makes.
    val trustManager = AppTrustManager()
    val sslContext: SSLContext = SSLContext.getInstance("SSL")
    sslContext.init(null, arrayOf<X509TrustManager>(trustManager), SecureRandom())
    val sslSocketFactory: SSLSocketFactory = sslContext.socketFactory
    val appName = getString(R.string.appName)
    // A new client is built on each call; the activity keeps a single one through its lazy
    // httpClient property.
    return HttpClient(
        Android,
        HttpClientConfigurer(
            sslSocketFactory,
            appName,
        )
    )
}

/**
 * Single entry activity. Its companion fields live for the whole process and are shared by every
 * instance, so launcherActivitiesAlive tells onCreate whether another launcher is still alive.
 */
class LauncherActivity : AppCompatActivity() {

    /**
     * When true, onRestart finishes the activity. onSaveInstanceState stores the value under
     * BROWSER_WAS_LAUNCHED_KEY, so a recreated instance skips the launch branch in onCreate.
     */
    var pwaStarted = false

    /**
     * Created in onCreate only when the manifest metadata names a splash image and this activity
     * is the task root. launchTwa passes it to TwaLauncher, where null means no library splash,
     * and onDestroy releases it.
     */
    var splashScreenStrategy: PwaWrapperSplashScreenStrategy? = null
    /**
     * Holds the launcher from the last launchTwa call so onDestroy can destroy it.
     */
    var twaLauncher: TwaLauncher? = null
    /**
     * The embedded Netty engine started in onCreate; onDestroy stops it with zero grace period and
     * zero timeout.
     */
    var webServer: ApplicationEngine? = null

    /**
     * Chosen once per activity instance: nextInt(499) gives 0..498, so the port lies in
     * 9500..9998. For example, a draw of 17 yields 9517. The server binds this same value and
     * launchTwa sends it in the localhost query parameter, so both always agree.
     */
    var webServerPort: Int = Random(System.currentTimeMillis()).nextInt(499) + 9500
    /**
     * Both launchers are registered in property initializers, which run during construction,
     * before the activity reaches STARTED as the Activity Result API requires.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionGrantListener(this))
    val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), NotificationPermissionCallback(this))

    companion object LauncherActivityStatic {
        private const val TAG = "TWALauncherActivity"
        private const val APP_LOG_TAG = "com.example.launcher"
        private const val BROWSER_WAS_LAUNCHED_KEY =
            "android.support.customtabs.trusted.BROWSER_WAS_LAUNCHED_KEY"
        private const val SITE_SETTINGS_SHORTCUT_ID =
            "android.support.customtabs.action.SITE_SETTINGS_SHORTCUT"
        // Keeps ChromeUpdatePrompt to at most one run per process, across all launcher instances.
        private var chromeVersionChecked = false
        // onCreate increments it and onDestroy decrements it. A value above 1 right after the
        // increment means another launcher instance has not been destroyed yet.
        private var launcherActivitiesAlive = 0
    }

    /**
     * Parsed from this activity's manifest metadata on first access. launchTwa reads colours,
     * display mode, fallback type, the default URL and extra origins from it.
     */
    val mMetadata: LauncherActivityMetadata by lazy { LauncherActivityMetadata.parse(this) }
    val twaPreferences: SharedPreferences by lazy { getSharedPreferences("twaPreferences", MODE_PRIVATE) }
    /**
     * Holds the update state shared by the update flow: hasUpdate, coverageValue,
     * lastCoverageGenVersion, downloadID, apkFilePath and apkFileVersion.
     */
    val appUpdatePrefs: SharedPreferences by lazy { getSharedPreferences("appUpdatePreferences", MODE_PRIVATE) }
    /**
     * Holds appLocale, notificationPermission and fixedHost.
     */
    val appBasePrefs: SharedPreferences by lazy { getSharedPreferences("appBasePreferences", MODE_PRIVATE) }
    /**
     * Produces the LineBreak spacers that showUpdateStatus places between release-note blocks.
     */
    private val releaseNoteFormatter by lazy { LineBreakFactory(this) }

    val httpClient: HttpClient by lazy { appHttpClient() }
    /**
     * When the package lookup fails the value becomes Int.MAX_VALUE. Then versionCode < apkVersion
     * in loadData can never be true, and the coverage draw is tied to that value.
     */
    val versionCode: Int by lazy {
        val manager = packageManager
        try {
            val info = manager.getPackageInfo(
                packageName, 0
            )
            @Suppress("DEPRECATION")
            info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // for avoiding update
            Int.MAX_VALUE
        }
    }

    lateinit var splashContainer: FrameLayout
    lateinit var appUpdateContainer: LinearLayout
    lateinit var closeIv: ImageView
    lateinit var logoIv: ImageView
    lateinit var titleTv: TextView
    lateinit var descriptionTv: TextView
    lateinit var releaseNotesWidget: ReleaseNotesWidget
    lateinit var downloadBtn: Button
    lateinit var setupBtn: Button
    lateinit var progressContainer: LinearLayout
    lateinit var progressTv: TextView
    lateinit var progressBar: ProgressBar
    /**
     * showUpdateStatus, downloadAppUpdate and trackDownloadProgress all read this through ?. so a
     * null value shows the non-optional banner texts, skips the download and stores no APK
     * version.
     */
    var appUpdate: RemoteVersionInfoDTO? = null

    /**
     * Turns the server's update status into the hasUpdate flag that loadData reads. Any status
     * other than optional or mandatory leaves the stored flag as it was.
     */
    fun checkUpdateAvailability(info: RemoteVersionInfoDTO) {
        when (info.updateStatus) {
            "optional" -> {
                // An optional update without a release percent returns before any pref is written,
                // so hasUpdate keeps its earlier value.
                val coverage = info.releasePercent ?: return
                // Optional updates reach a random share of installs; the drawn value is kept per app version
                val storedCoverage = appUpdatePrefs.getFloat("coverageValue", -1.0f).takeIf { it != -1.0f }
                val lastCoverageGenVersion =
                    appUpdatePrefs.getInt("lastCoverageGenVersion", -1).takeIf { it != -1 }
                // The stored draw is reused only while it was made for the current versionCode. A
                // missing draw, or one made under another version, is replaced by a fresh float in
                // [0, 1), saved together with that version.
                val coverageValue = if (storedCoverage != null && lastCoverageGenVersion == versionCode) {
                    storedCoverage
                } else {
                    val newValue = Random(System.currentTimeMillis()).nextFloat()
                    val editor = appUpdatePrefs.edit()
                    editor.putFloat("coverageValue", newValue)
                    editor.putInt("lastCoverageGenVersion", versionCode)
                    editor.apply()
                    newValue
                }
                val editor = appUpdatePrefs.edit()
                // The release percent is compared directly with a draw in [0, 1), so it acts as a
                // fraction. For example, 0.3 against a draw of 0.25 sets hasUpdate true, and
                // against 0.42 sets it false.
                editor.putBoolean("hasUpdate", coverage >= coverageValue)
                editor.apply()
            }
            "mandatory" -> {
                // Mandatory updates skip the draw and always set hasUpdate.
                val editor = appUpdatePrefs.edit()
                editor.putBoolean("hasUpdate", true)
                editor.apply()
            }
        }
    }

    /**
     * Polls the download with the given id once a second until it succeeds, fails, reports an
     * unknown status or disappears. Each state is pushed to the UI on the main dispatcher. It must
     * run in a coroutine, and the polling itself stays on the caller's dispatcher.
     */
    suspend fun trackDownloadProgress(downloadId: Long) {
        val isDownloading = AtomicBoolean(true)
        while (isDownloading.get()) {
            val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Each pass opens a new cursor, and both branches below close it before the delay.
            val cursor = manager.query(DownloadManager.Query().setFilterById(downloadId))
            if (cursor.moveToFirst()) {
                val bytesDownloaded =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // Percent is computed in float and truncated, so 3,500,000 of 7,000,000 bytes
                // gives 50. A total of 0 yields 0 instead of a division by zero.
                val progress = if (bytesTotal != 0) (bytesDownloaded * 100.0f / bytesTotal).toInt() else 0
                try {
                    when (status) {
                        // Pending, running and paused all count as in progress: the current
                        // percent is shown and polling continues.
                        DownloadManager.STATUS_PENDING,
                        DownloadManager.STATUS_RUNNING,
                        DownloadManager.STATUS_PAUSED -> {
                            withContext(Dispatchers.Main) {
                                ShowStatusCoroutine(this@LauncherActivity, progress)(this)
                            }
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            isDownloading.set(false)
                            val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            // COLUMN_LOCAL_URI holds a URI string, and only its path part is kept;
                            // a null URI gives a null path.
                            val path = if (localUri != null) Uri.parse(localUri).path else null
                            val apkVersion = appUpdate?.version
                            val editor = appUpdatePrefs.edit()
                            // Clearing downloadID means a later check no longer finds this
                            // finished download as ongoing.
                            editor.remove("downloadID")
                            // The file path and version are stored only when both are known;
                            // loadData later compares apkFileVersion against versionCode.
                            // Otherwise nothing is stored for the APK, but
                            // fileDownloadStatusUpdate still receives the path, which may be null.
                            if (!path.isNullOrBlank() && apkVersion != null) {
                                editor.putString("apkFilePath", path)
                                editor.putInt("apkFileVersion", apkVersion)
                            }
                            editor.apply()
                            withContext(Dispatchers.Main) {
                                fileDownloadStatusUpdate(path)
                            }
                        }
                        // A failed download stops polling. Here downloadID is left in prefs,
                        // unlike the success and missing cases.
                        DownloadManager.STATUS_FAILED -> {
                            isDownloading.set(false)
                            withContext(Dispatchers.Main) {
                                downloadStatusFailedUpdate()
                            }
                        }
                        else -> {
                            // Any status value outside the known ones also stops polling and
                            // resets the UI through resetUnknownDownload.
                            isDownloading.set(false)
                            withContext(Dispatchers.Main) {
                                resetUnknownDownload()
                            }
                        }
                    }
                } finally {
                    // Runs even if a main-thread update throws, so the cursor is always closed.
                    cursor.close()
                }
            } else {
                // No row means DownloadManager no longer knows this id, so the stored downloadID
                // is dropped before the UI is reset.
                isDownloading.set(false)
                cursor.close()
                val editor = appUpdatePrefs.edit()
                editor.remove("downloadID")
                editor.apply()
                withContext(Dispatchers.Main) {
                    resetMissingDownload()
                }
            }
            // The pause also runs once on the last pass, after the loop flag has been cleared.
            delay(1000L)
        }
    }

    /**
     * Decides between the update path and going straight to the browser.
     */
    fun loadData() {
        Log.i(APP_LOG_TAG, "loadData start")
        // An update is loaded when hasUpdate is set, unless a downloaded APK is recorded whose
        // version is not newer than the installed one. With installed 41: apkFileVersion 41 skips
        // to launchTwa, 42 loads the update, and no recorded APK (-1) loads it.
        val shouldLoadUpdate =
            appUpdatePrefs.getBoolean("hasUpdate", false).let {
                if (!it) {
                    it
                } else {
                    val apkVersion = appUpdatePrefs.getInt("apkFileVersion", -1)
                    if (apkVersion != -1) {
                        versionCode < apkVersion
                    } else {
                        it
                    }
                }
            }
        if (shouldLoadUpdate) {
            // LoadDataCoroutine runs on the IO dispatcher inside the lifecycle scope, so
            // destroying the activity cancels it.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { LoadDataCoroutine(this@LauncherActivity).invoke() }
            }
        } else {
            launchTwa()
        }
    }

    /**
     * With a null or blank URL the update is skipped and the site opens directly. Otherwise
     * DownloadAppUpdate runs on the Default dispatcher inside the lifecycle scope.
     */
    fun downloadAppUpdate() {
        val url = appUpdate?.url
        if (url == null || url.isBlank()) {
            launchTwa()
            return
        }
        lifecycleScope.launch {
            withContext(Dispatchers.Default) {
                DownloadAppUpdate(this@LauncherActivity, url).invoke()
            }
        }
    }

    /**
     * Updates the banner views for one DownloadState. Each branch sets the visibility of every
     * view it touches, so a later state fully replaces an earlier one. The close button appears
     * only for optional updates, and the download button's listener is set again on every call.
     * Any other DownloadState changes only those two.
     */
    fun showUpdateStatus(status: DownloadState) {

        if (appUpdate?.isOptional() == true) {
            closeIv.visibility = View.VISIBLE
            closeIv.setOnClickListener(HideUpdateBannerListener(this))
        } else {
            closeIv.visibility = View.GONE
        }

        downloadBtn.setOnClickListener(UpdateButtonClickListener(this))

        // Ready-to-install shows only the install button, and its listener receives this status.
        if (status is UpdateReadyToInstall) {

            setupBtn.visibility = View.VISIBLE
            downloadBtn.visibility = View.GONE
            progressContainer.visibility = View.GONE
            descriptionTv.visibility = View.GONE
            releaseNotesWidget.visibility = View.GONE

            logoIv.setImageResource(R.drawable.ic_logo)
            titleTv.text = getString(R.string.app_update_title_ready_to_install)

            setupBtn.text = getString(R.string.app_update_action_ready_to_install)
            setupBtn.setOnClickListener(InstallApkClickListener(this, status))

        } else if (status is DownloadInProgress) {

            descriptionTv.visibility = View.VISIBLE
            progressContainer.visibility = View.VISIBLE
            releaseNotesWidget.visibility = View.GONE
            downloadBtn.visibility = View.GONE
            setupBtn.visibility = View.GONE

            logoIv.setImageResource(R.drawable.ic_logo)
            titleTv.text = getString(R.string.app_update_title_in_progress)
            descriptionTv.text = getString(R.string.app_update_description_in_progress)
            progressTv.text =
                getString(R.string.app_update_progress_format, status.percentProgress)
            progressBar.progress = status.percentProgress

        } else if (status is Failed) {

            // Failed reuses the download button as a retry button and swaps in the danger icon.
            descriptionTv.visibility = View.VISIBLE
            downloadBtn.visibility = View.VISIBLE
            setupBtn.visibility = View.GONE
            progressContainer.visibility = View.GONE
            releaseNotesWidget.visibility = View.GONE

            logoIv.setImageResource(R.drawable.ic_danger)
            titleTv.text = getString(R.string.app_update_title_error)
            descriptionTv.text = getString(R.string.app_update_description_error)

            downloadBtn.text = getString(R.string.app_update_action_retry)

        } else if (status is Idle) {

            // Idle offers the update. Optional updates get the alternate title and button text and
            // show release notes in place of the description.
            downloadBtn.visibility = View.VISIBLE
            progressContainer.visibility = View.GONE
            setupBtn.visibility = View.GONE

            logoIv.setImageResource(R.drawable.ic_logo)
            titleTv.text = getString(
                if (appUpdate?.isOptional() == true) {
                    R.string.app_update_title_available_2
                } else {
                    R.string.app_update_title_available
                }
            )

            if (appUpdate?.isOptional() == true) {
                val releaseNotes = appUpdate?.releaseNotes
                // An optional update without notes hides both the notes and the description,
                // leaving only the title and button.
                if (releaseNotes.isNullOrEmpty()) {
                    releaseNotesWidget.visibility = View.GONE
                    descriptionTv.visibility = View.GONE
                } else {
                    releaseNotesWidget.visibility = View.VISIBLE
                    val formatter = releaseNoteFormatter
                    val releaseNoteItems = ArrayList<TextBlock>()
                    // Split each HTML note into plain text blocks and bullet items
                    for (note in releaseNotes) {
                        // Upper-case &NBSP; is rewritten as the lower-case entity before parsing,
                        // so the parser sees the spelling it knows.
                        val html = note.replace("&NBSP;", "&nbsp;")
                        val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            @Suppress("DEPRECATION")
                            Html.fromHtml(html)
                        }
                        // A note that parses to blank text adds nothing.
                        if (spanned.isBlank()) {
                            continue
                        }
                        val spannedHtml = SpannableStringBuilder(spanned)
                        // Linkify adds URLSpans for links found in the plain text. Every URLSpan,
                        // whether it came from the HTML or from Linkify, is then replaced by a
                        // ReleaseNotesUrlSpan over the same range.
                        Linkify.addLinks(spannedHtml, Linkify.ALL)
                        val urlSpans = spannedHtml.getSpans(0, spannedHtml.length, URLSpan::class.java)
                        for (span in urlSpans) {
                            val start = spannedHtml.getSpanStart(span)
                            val end = spannedHtml.getSpanEnd(span)
                            spannedHtml.removeSpan(span)
                            spannedHtml.setSpan(ReleaseNotesUrlSpan(span.url), start, end, 0)
                        }
                        val bulletSpans = spannedHtml.getSpans(0, spanned.length, BulletSpan::class.java)
                        var lastEnd = 0
                        // lastEnd marks where the previous bullet ended, so text between bullets
                        // becomes its own SimpleText block with spacers around it.
                        for ((index, span) in bulletSpans.withIndex()) {
                            val start = spannedHtml.getSpanStart(span)
                            val end = spannedHtml.getSpanEnd(span)
                            // Text before the first bullet becomes a leading SimpleText followed
                            // by one spacer. The cut stops one character before the bullet's
                            // start.
                            if (index == 0 && start > 0) {
                                val text = spannedHtml.subSequence(0, start - 1)
                                if (!text.isBlank()) {
                                    releaseNoteItems.add(SimpleText(text.trimStart('\n').trimEnd('\n')))
                                    releaseNoteItems.add(formatter.dpLineBreak())
                                }
                            } else if (start - 1 > lastEnd) {
                                val text = spannedHtml.subSequence(lastEnd, start - 1)
                                if (!text.isBlank()) {
                                    releaseNoteItems.add(formatter.dpLineBreak())
                                    releaseNoteItems.add(SimpleText(text.trimStart('\n').trimEnd('\n')))
                                    releaseNoteItems.add(formatter.dpLineBreak())
                                }
                            }
                            // The BulletSpan is removed before the text is copied, so the copied
                            // bullet text holds no BulletSpan.
                            spannedHtml.removeSpan(span)
                            // A bullet becomes a BulletListItem only when its span ends before the
                            // end of the text. Its range is copied with newlines trimmed at both
                            // ends.
                            if (start >= 0 && end > 0 && end < spannedHtml.length) {
                                val bulletText = spannedHtml.subSequence(start, end)
                                releaseNoteItems.add(BulletListItem(bulletText.trimStart('\n').trimEnd('\n')))
                            }
                            lastEnd = end
                        }
                        // Text after the last bullet is added when more than one character
                        // remains; with no bullets lastEnd is 0, so this is the whole note. It
                        // gets a spacer before it only if blocks already exist, and one after it
                        // only when there are several notes.
                        if (lastEnd < spannedHtml.length - 1) {
                            val text = spannedHtml.subSequence(lastEnd, spannedHtml.length)
                            if (!text.isBlank()) {
                                releaseNoteItems.addAll(
                                    listOfNotNull(
                                        formatter.dpLineBreak().takeIf { releaseNoteItems.size > 0 },
                                        SimpleText(text.trimStart('\n').trimEnd('\n')),
                                        formatter.dpLineBreak().takeIf { releaseNotes.size > 1 }
                                    )
                                )
                            }
                        }
                    }

                    // Old views are cleared first because showUpdateStatus can run many times.
                    releaseNotesWidget.removeAllViews()
                    for (item in releaseNoteItems) {
                        when (item) {
                            is BulletListItem -> {
                                val view = LayoutInflater.from(releaseNotesWidget.context)
                                    .inflate(R.layout.v_release_note_bullet_list_item, releaseNotesWidget, false)
                                val textView = view.findViewById<TextView>(R.id.release_note_tv)
                                // LinkMovementMethod makes the ReleaseNotesUrlSpan ranges respond
                                // to taps.
                                textView.movementMethod = LinkMovementMethod.getInstance()
                                textView.text = item.text
                                releaseNotesWidget.addView(view)
                            }
                            is SimpleText -> {
                                val view = LayoutInflater.from(releaseNotesWidget.context)
                                    .inflate(R.layout.v_release_note_simple_text, releaseNotesWidget, false)
                                val textView = view.findViewById<TextView>(R.id.release_note_tv)
                                textView.movementMethod = LinkMovementMethod.getInstance()
                                textView.text = item.text
                                releaseNotesWidget.addView(view)
                            }
                            is LineBreak -> {
                                // Each spacer is a blank full-width View whose height comes from
                                // the LineBreak.
                                releaseNotesWidget.addView(
                                    View(releaseNotesWidget.context),
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        item.heightDp
                                    )
                                )
                            }
                        }
                    }
                    // While notes are shown, the plain description stays hidden.
                    descriptionTv.visibility = View.GONE
                }
            } else {
                // Non-optional updates show the fixed description text and no notes.
                releaseNotesWidget.visibility = View.GONE
                descriptionTv.visibility = View.VISIBLE
                descriptionTv.text = getString(R.string.app_update_description_available)
            }

            downloadBtn.text = getString(
                if (appUpdate?.isOptional() == true) {
                    R.string.app_update_action_available_2
                } else {
                    R.string.app_update_action_available
                }
            )
        }
    }

    /**
     * The locale is applied before setContentView, so the inflated layout uses it. If the
     * notification permission is requested here, onCreate does not call loadData itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pref = appBasePrefs
        // A saved locale is applied only if it appears in availableLocales. It sets the process
        // default locale and this activity's resources, including layout direction.
        val locale = pref.getString("appLocale", null)
        if (!locale.isNullOrEmpty()) {
            val availableLocales = resources.getStringArray(R.array.availableLocales)
            if (availableLocales.contains(locale)) {
                val appLocale = Locale(locale)
                Locale.setDefault(appLocale)
                val config = resources.configuration
                @Suppress("DEPRECATION")
                config.locale = appLocale
                config.setLayoutDirection(appLocale)
                @Suppress("DEPRECATION")
                resources.updateConfiguration(config, resources.displayMetrics)

                val editor = pref.edit()
                editor.putString("appLocale", locale)
                editor.apply()
            }
        }

        Log.i(APP_LOG_TAG, "App start")

        var permissionRequested = false
        // The permission is asked only on Android 13 and later, only while notificationPermission
        // is not recorded, and only if the permission is currently denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && !appBasePrefs.getBoolean("notificationPermission", false)
            && ContextCompat.checkSelfPermission(
                this, "android.permission.POST_NOTIFICATIONS"
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // Requesting the permission
            notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            // Tells the end of onCreate to skip loadData.
            permissionRequested = true
        }

        // getInt returns 0 when the extra is missing, so only a real id cancels that notification.
        // The value is null only when the intent has no extras.
        val actionId = intent?.extras?.getInt("EXTRA_ACTION_ID")
        if (actionId != null && actionId != 0) {
            NotificationManagerCompat.from(this).cancel(actionId)
        }

        val pushId = intent?.extras?.getString("EXTRA_PUSH_ID")
        // A non-empty push id is reported in the lifecycle scope without blocking startup.
        if (!pushId.isNullOrEmpty()) {
            lifecycleScope.launch { pushOpenReportCoroutine(pushId) }
        }

        lifecycleScope.launch { ResolveHostCoroutine(this@LauncherActivity)(this) }

        // The lateinit view fields bound below must be set before showUpdateStatus or any other
        // reader touches them.
        setContentView(R.layout.a_launcher)

        splashContainer = findViewById(R.id.splash)
        appUpdateContainer = findViewById(R.id.app_update_container)
        closeIv = findViewById(R.id.close_iv)
        logoIv = findViewById(R.id.logo_iv)
        titleTv = findViewById(R.id.title_tv)
        descriptionTv = findViewById(R.id.description_tv)
        releaseNotesWidget = findViewById(R.id.release_notes_widget)
        downloadBtn = findViewById(R.id.download_btn)
        setupBtn = findViewById(R.id.setup_btn)
        progressContainer = findViewById(R.id.progress_container)
        progressTv = findViewById(R.id.percent_progress_tv)
        progressBar = findViewById(R.id.progress_bar)


        Log.i(APP_LOG_TAG, "Show splash screen")
        val drawableId = R.drawable.splash
        // The in-app splash is built from R.drawable.splash. If no bitmap can be made, nothing is
        // added and the splash container keeps its layout state.
        val splash = if (mMetadata != null) {
            Utils.convertDrawableToBitmap(this, drawableId)
        } else null

        val view: View? = if (splash == null) {
            Log.w("SplashScreenStrategy", "Failed to retrieve splash image from provided drawable id")
            null
        } else {
            val imageView = ImageView(this@LauncherActivity)
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            imageView.setImageBitmap(splash)
            // The image and its container both use backgroundColor, so the centered, unscaled
            // bitmap sits on one uniform fill.
            imageView.setBackgroundColor(
                Color.parseColor(getString(R.color.backgroundColor)))
            imageView.scaleType = ImageView.ScaleType.CENTER
            val container = FrameLayout(this@LauncherActivity)
            container.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            container.setBackgroundColor(
                Color.parseColor(getString(R.color.backgroundColor)))
            container.addView(imageView)

            container
        }


        if (view != null) {
            splashContainer.addView(view)
            splashContainer.visibility = View.VISIBLE
        }

        // From here on the main thread's StrictMode policy permits everything, so disk and network
        // calls on it are not flagged.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        // A count of 2 or more after the increment means an earlier launcher instance is still
        // alive, so this one is a repeat.
        launcherActivitiesAlive++
        val repeat = launcherActivitiesAlive > 1
        val hasData = intent.data != null
        val isShare = SharingUtils.isShareIntent(intent)
        // A repeat instance continues only if it carries data or a share; otherwise it falls
        // through to finish.
        if (!repeat || hasData || isShare) {
            val hasNewTask = (intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK) != 0
            val hasNewDocument = (intent.flags and Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0
            // Relaunch in a new task unless the intent already asks for one without a new document
            val restarted = if (hasNewTask && !hasNewDocument) {
                false
            } else {
                // The copy keeps every extra and every other flag, adds NEW_TASK and clears
                // NEW_DOCUMENT. For example, an intent with only NEW_DOCUMENT is restarted with
                // only NEW_TASK. restarted is then true, so this instance reaches finish below.
                val newTaskIntent = Intent(intent)
                newTaskIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or intent.flags) and
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT.inv()
                startActivity(newTaskIntent)
                true
            }
            // The browser path runs only when this instance was not restarted and no saved state
            // says the browser was already launched.
            if (!restarted && (savedInstanceState == null
                        || !savedInstanceState.getBoolean(BROWSER_WAS_LAUNCHED_KEY))
            ) {

                // The library splash strategy is used only when the metadata gives a splash image
                // and this activity is the root of its task.
                if (mMetadata.splashImageDrawableId != 0 && isTaskRoot) {
                    splashScreenStrategy = PwaWrapperSplashScreenStrategy(
                        this,
                        mMetadata.splashImageDrawableId,
                        ContextCompat.getColor(this, mMetadata.splashScreenBackgroundColorId),
                        ImageView.ScaleType.CENTER,
                        null,
                        mMetadata.splashScreenFadeOutDurationMillis,
                        mMetadata.fileProviderAuthority
                    )
                }

                val webServerHost = getString(R.string.webServerHost)
                val hostName = getString(R.string.hostName)
                val launchHost = getFixedHost()
                Log.i(APP_LOG_TAG, "Webserver: $webServerHost:$webServerPort")

                // Start the embedded server.
                val watchPaths = listOf(File(".").canonicalPath)
                // The engine binds webServerHost on webServerPort, the same pair launchTwa sends
                // in the localhost parameter, and watches the canonical path of the working
                // directory.
                webServer = embeddedServer(
                    Netty,
                    port = webServerPort,
                    host = webServerHost,
                    watchPaths = watchPaths,
                    module = EmbeddedServerConfigurator(hostName, launchHost, this)
                ).start()

                // A missing meta-data bundle throws here and lands in the catch, which only prints
                // the trace.
                try {
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        .metaData.getString("AF_STORE")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The advertising and update checks run in the lifecycle scope and do not hold up
                // the code below.
                lifecycleScope.launch { advertInfoCheck() }

                lifecycleScope.launch { appUpdateCheck() }

                // loadData runs now unless the notification dialog was opened earlier in onCreate.
                if (!permissionRequested) {
                    loadData()
                }
                // Returning here keeps the activity alive; every other path ends in finish.
                return
            }
        }
        finish()
    }

    /**
     * Removes this instance from the shared count and releases the launcher, splash strategy and
     * server. Each of these may be null when the instance finished early.
     */
    override fun onDestroy() {
        super.onDestroy()
        launcherActivitiesAlive--
        twaLauncher?.destroy()
        splashScreenStrategy?.destroy()
        webServer?.stop(0, 0)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Passes the end of the enter animation to the library splash strategy; without one
        // nothing happens.
        splashScreenStrategy?.onActivityEnterAnimationComplete()
    }

    /**
     * Picks the start URL and adds query parameters for the web app. It sets colours, trusted
     * origins and share data, then launches through TwaLauncher. Afterwards it records the browser
     * package and updates the Site Settings shortcut.
     */
    fun launchTwa() {
        Log.i(APP_LOG_TAG, "Launch PWA")
        // A finishing activity must not launch the browser.
        if (isFinishing) {
            Log.d(TAG, "Aborting launchTwa() as Activity is finishing")
            return
        }

        // Dark colours come from the dark metadata ids. The divider falls back to the dark
        // navigation bar colour when its own meta-data key is absent.
        val darkColorScheme = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(this, mMetadata.statusBarColorDarkId))
            .setNavigationBarColor(ContextCompat.getColor(this, mMetadata.navigationBarColorDarkId))
            .setNavigationBarDividerColor(ContextCompat.getColor(this,
                metaDataResource("android.support.customtabs.trusted.NAVIGATION_BAR_DIVIDER_COLOR_DARK",
                    mMetadata.navigationBarColorDarkId)))
            .build()

        // The URL is taken in this order: intent data, EXTRA_URL, https plus the fixed host, the
        // manifest default, then a placeholder.
        var uri: Uri? = intent.data
        // If not, get one from the built in extras (i.e. deep link).
        val extras = intent.extras
        val extraUrl = extras?.getString("EXTRA_URL")
        val launchHost = getFixedHost()
        if (uri != null) {
            Log.d(TAG, "Using URL from Intent.")
        } else if (!extraUrl.isNullOrEmpty()) {
            Log.d(TAG, "Using URL from Intent EXTRA_URL.")
            uri = Uri.parse(extraUrl)
        } else if (launchHost.isNotEmpty()) {
            uri = Uri.parse("https://$launchHost")
        } else if (mMetadata.defaultUrl != null) {
            // Use the uri from the manifest.
            Log.d(TAG, "Using URL from Manifest.")
            uri = Uri.parse(mMetadata.defaultUrl)
        } else {
            // Otherwise just go to a placeholder web page.
            uri = Uri.parse("https://www.example.com/")
        }

        val openScreen = intent?.extras?.getString("EXTRA_OPEN_SCREEN")
        val objectId = intent?.extras?.getString("EXTRA_OBJECT_ID")

        // uri is non-null here because every branch above assigns it. Every launch gets app=1,
        // native_push=1 and localhost as the server's host and port, so port 9517 gives HOST:9517.
        val launchUri: Uri = uri!!.buildUpon().apply {
            val webServerHost = getString(R.string.webServerHost)
            appendQueryParameter("app", "1")
            appendQueryParameter("native_push", "1")
            appendQueryParameter("localhost", "$webServerHost:$webServerPort")
            // A deep link is sent only with EXTRA_OPEN_SCREEN. JSONObject.quote escapes both
            // values, so screen deposit with id 7 gives { "alias": "deposit", "objectId": "7" }.
            // appendQueryParameter then encodes it for the URL.
            if (openScreen != null) {
                val deepLink = if (objectId != null) {
                    "{ \"alias\": ${JSONObject.quote(openScreen)}, \"objectId\": ${JSONObject.quote(objectId)} }"
                } else {
                    "{ \"alias\": ${JSONObject.quote(openScreen)} }"
                }
                appendQueryParameter("deepLink", deepLink)
            }
        }.build()

        // Light colours use the non-dark metadata ids. The colour scheme follows the system, and
        // in dark mode the dark parameters above apply. Orientation stays at the default.
        val intentBuilder = TrustedWebActivityIntentBuilder(launchUri)
            .setToolbarColor(ContextCompat.getColor(this, mMetadata.statusBarColorId))
            .setNavigationBarColor(ContextCompat.getColor(this, mMetadata.navigationBarColorId))
            .setNavigationBarDividerColor(ContextCompat.getColor(this,
                metaDataResource("android.support.customtabs.trusted.NAVIGATION_BAR_DIVIDER_COLOR",
                    mMetadata.navigationBarColorId)))
            .setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM)
            .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, darkColorScheme)
            .setDisplayMode(mMetadata.displayMode)
            .setScreenOrientation(ScreenOrientation.DEFAULT)

        // A stored fixed host becomes an https origin placed ahead of the manifest's extra
        // origins; the list is set only when non-empty.
        val trustedHost = getFixedHost()
        val trustedOrigins = ArrayList<String>()
        if (trustedHost.isNotEmpty()) {
            trustedOrigins.add("https://$trustedHost")
        }
        mMetadata.additionalTrustedOrigins?.let { trustedOrigins.addAll(it) }
        if (trustedOrigins.size > 0) {
            intentBuilder.setAdditionalTrustedOrigins(trustedOrigins)
        }

        // Add Web Share Target data to get web intents.
        val shareIntent = intent
        // For ACTION_SEND a single EXTRA_STREAM uri is wrapped in a list, and other share actions
        // read EXTRA_STREAM as a list. Subject and text are passed even when uris is null.
        val target: ShareData? = if (!SharingUtils.isShareIntent(shareIntent)) {
            null
        } else {
            val uris: List<Uri>? = if (Intent.ACTION_SEND == shareIntent.action) {
                @Suppress("DEPRECATION")
                val stream = shareIntent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (stream != null) listOf(stream) else null
            } else {
                @Suppress("DEPRECATION")
                shareIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
            }
            ShareData(
                shareIntent.getStringExtra(Intent.EXTRA_SUBJECT),
                shareIntent.getStringExtra(Intent.EXTRA_TEXT),
                uris
            )
        }

        target?.let {
            // Share params are set only when a share target JSON resource is declared in meta-data
            // and parses. Otherwise the share data is dropped and the reason is logged.
            val shareTargetJson = metaDataResource("android.support.customtabs.trusted.METADATA_SHARE_TARGET", 0)
                .takeIf { it != 0 }?.let { getString(it) }
            if (shareTargetJson == null) {
                Log.d(TAG, "Failed to share: share target not defined in the AndroidManifest")
            } else {
                try {
                    val shareTarget = SharingUtils.parseShareTargetJson(shareTargetJson)
                    intentBuilder.setShareParams(shareTarget, target)
                } catch (e: JSONException) {
                    Log.d(TAG, "Failed to parse share target json: $e")
                }
            }
        }

        // The WebView fallback is used only when the metadata says webview, in any letter case;
        // everything else falls back to Custom Tabs.
        val fallbackStrategy: TwaLauncher.FallbackStrategy =
            if ("webview".equals(mMetadata.fallbackStrategyType, ignoreCase = true)) {
                TwaLauncher.WEBVIEW_FALLBACK_STRATEGY
            } else {
                TwaLauncher.CCT_FALLBACK_STRATEGY
            }

        val launcher = TwaLauncher(this)
        // splashScreenStrategy may be null here, in which case the launch uses no library splash.
        launcher.launch(
            intentBuilder,
            splashScreenStrategy,
            CompletionCallback(this),
            fallbackStrategy
        )

        // The browser version is checked only on the first launch in the process.
        if (!chromeVersionChecked) {
            val targetBrowser = launcher.providerPackage
            ChromeUpdatePrompt.promptIfNeeded(this, targetBrowser)
            chromeVersionChecked = true
        }

        val sharedPreferences: SharedPreferences
        val packageToStore: String?

        if (ChromeOsSupport.isRunningOnArc(applicationContext.packageManager)) {
            sharedPreferences = getSharedPreferences(
                "TrustedWebActivityLauncherPrefs",
                Context.MODE_PRIVATE
            )
            packageToStore = "org.chromium.arc.payment_app"
        } else {
            sharedPreferences = getSharedPreferences(
                "TrustedWebActivityLauncherPrefs",
                Context.MODE_PRIVATE
            )
            packageToStore = launcher.providerPackage
        }
        sharedPreferences.edit().putString("KEY_PROVIDER_PACKAGE", packageToStore)
            .apply()

        // Manage the Site Settings Shortcut.
        val targetPackage = launcher.providerPackage
        // The Site Settings shortcut is managed only on API 25 and later, where ShortcutManager
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = getSystemService(
                ShortcutManager::class.java
            )
            val shouldEnableShortcut = if (targetPackage == null) {
                false
            } else {
                // A browser supports site settings either by ChromeLegacyUtils's check or by
                // exposing a Custom Tabs service with the LaunchSiteSettings category.
                if (!ChromeLegacyUtils.supportsSiteSettings(
                        packageManager, targetPackage
                    )
                ) {
                    // Otherwise look for a browser service that handles site settings.
                    val serviceIntent = Intent(
                        CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                    ).apply {
                        addCategory("androidx.browser.trusted.category.LaunchSiteSettings")
                        setPackage(targetPackage)
                    }
                    val resolveServices = packageManager.queryIntentServices(
                        serviceIntent,
                        PackageManager.GET_RESOLVED_FILTER
                    )
                    resolveServices.size > 0
                } else {
                    true
                }
            }
            if (shouldEnableShortcut) {
                var originVerificationShortcut: ShortcutInfo? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    val i = Intent(
                        this,
                        ManageDataLauncherActivity::class.java
                    )
                    i.action = "android.support.customtabs.action.ACTION_MANAGE_TRUSTED_WEB_ACTIVITY_DATA"
                    val shortcutIntentActivities = packageManager.queryIntentActivities(
                        i,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    // The shortcut is built only when ManageDataLauncherActivity resolves for the
                    // manage-data action; otherwise it is removed below.
                    val shortcutIntentIsValid = shortcutIntentActivities.size != 0
                    if (shortcutIntentIsValid) {
                        // An app drawable named override_ic_site_settings replaces the default
                        // icon when present; getIdentifier returns 0 when it is not.
                        val overrideResource = resources.getIdentifier(
                            "drawable/override_ic_site_settings",
                            "drawable", packageName
                        )
                        originVerificationShortcut = ShortcutInfo.Builder(
                            this,
                            SITE_SETTINGS_SHORTCUT_ID
                        )
                            .setShortLabel("Site Settings")
                            .setLongLabel("Manage website notifications, permissions, etc.")
                            .setIcon(
                                Icon.createWithResource(
                                    this,
                                    if (overrideResource == 0) {
                                        R.drawable.ic_site_settings
                                    } else {
                                        overrideResource
                                    }
                                )
                            )
                            .setIntent(i).build()
                    }
                }
                // Adding under the fixed id replaces an earlier copy. Removing by id clears a
                // shortcut left from an earlier launch that had site settings.
                if (originVerificationShortcut != null) {
                    shortcutManager.addDynamicShortcuts(
                        listOf(originVerificationShortcut)
                    )
                } else {
                    shortcutManager.removeDynamicShortcuts(
                        listOf(SITE_SETTINGS_SHORTCUT_ID)
                    )
                }
            } else {
                shortcutManager.removeDynamicShortcuts(
                    listOf(SITE_SETTINGS_SHORTCUT_ID)
                )
            }
        }
        // Stored last, so onDestroy destroys the launcher from the most recent launch.
        twaLauncher = launcher
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to this activity after the browser started ends it instead of showing the
        // launcher again.
        if (pwaStarted) {
            finish()
        }
    }

    /**
     * Stores whether the browser was already launched, so a recreated activity finishes
     * instead of launching it again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i(APP_LOG_TAG, "PWA started completely")
        outState.putBoolean(BROWSER_WAS_LAUNCHED_KEY, pwaStarted)
    }

    /** A resource id from this activity's meta-data that androidbrowserhelper 2.0.0 doesn't read. */
    private fun metaDataResource(name: String, default: Int): Int =
        packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData?.getInt(name, default) ?: default

    /**
     * Hides both the status bar and the navigation bar for this window.
     */
    fun hideSystemUi() {
        WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
    }

    fun openStorePage() {
        // Opens this package's store listing through a market: URI, which needs an installed app
        // that handles that scheme.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    fun getFixedHost(): String {
        // Returns an empty string when no fixedHost is stored, and launchTwa treats that as no
        // host.
        return appBasePrefs.getString("fixedHost", "") ?: ""
    }
}
