/*
 * Click handler for the update button that chooses how to deliver an update: open a store page,
 * download the APK directly, or first request storage permission.
 */
package app.launcher

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import bet.twa.LauncherActivity

class UpdateButtonClickListener(private val activity: LauncherActivity) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            // A null update or a missing urlType falls through to the download branch.
            val urlType = appUpdate?.urlType ?: ""
            if (urlType == "store") {
                val url = appUpdate?.url
                if (url != null && url.isNotBlank())
                    startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                else {
                    openStorePage()
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadAppUpdate()
            } else {
                permissionLauncher.launch(WRITE_EXTERNAL_STORAGE, null)
            }
        }
    }
}
