/*
 * Starts the system installer for a downloaded update APK when the user taps the install control.
 * It resets the update banner to Idle if the file has disappeared. Otherwise it builds a readable
 * URI and launches an ACTION_VIEW intent, but only if some activity can handle it.
 */
package app.launcher

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.content.FileProvider
import bet.batery.`in`.twa.R
import bet.twa.LauncherActivity

/**
 * Слушатель нажатий, открывающий установку загруженного .apk обновления.
 *
 * Если файл отсутствует, сбрасывает состояние загрузки; экран установки
 * открывается только при наличии подходящей активити.
 */
class InstallApkClickListener(
    private val activity: LauncherActivity,
    private val status: DownloadState
) : View.OnClickListener {
    override fun onClick(v: View) {
        // status must be UpdateReadyToInstall, because the cast fails for any other state.
        val file = (status as DownloadState.UpdateReadyToInstall).apkFile
        if (!file.exists()) {
            activity.showUpdateStatus(DownloadState.Idle)
            return
        }
        // On Android N and later a FileProvider content URI is used. It falls back to a file URI
        // if the file lies outside the provider's configured paths.
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                FileProvider.getUriForFile(activity, activity.getString(R.string.providerAuthority), file)
            } catch (e: IllegalArgumentException) {
                Uri.fromFile(file)
            }
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI without a storage permission of its own.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // Skipping the call when nothing resolves avoids an ActivityNotFoundException.
        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            activity.startActivity(intent)
        }
    }
}
