package app.launcher

import androidx.activity.result.ActivityResultCallback
import bet.twa.LauncherActivity

/**
 * Слушатель результата запроса разрешения
 *
 * Запускает загрузку версии приложения для обновления при условии,
 * что разрешение получено.
 *
 * @param activity ссылка на активити
 */
class PermissionGrantListener(private val activity: LauncherActivity) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(isGranted: Boolean) {
        // A denial is ignored: no download starts and no new request is made here.
        if (isGranted) {
            activity.downloadAppUpdate()
        }
    }
}
