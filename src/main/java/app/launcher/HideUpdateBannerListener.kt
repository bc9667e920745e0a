package app.launcher

import android.view.View
import bet.twa.LauncherActivity

/**
 * Слушатель нажатий, скрывающий контейнер уведомления об обновлении приложения
 */
class HideUpdateBannerListener(private val activity: LauncherActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The banner is removed from layout (GONE, not INVISIBLE), and then the system UI is
        // hidden again.
        activity.appUpdateContainer.visibility = View.GONE
        activity.hideSystemUi()
    }
}
