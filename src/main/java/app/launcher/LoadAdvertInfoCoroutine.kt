/*
 * Initialises and starts AppsFlyer when the afKey resource is non-empty. A conversion listener is
 * attached only while no advert info has been saved yet. Once ConversionDataListener has stored a
 * value, later launches initialise AppsFlyer without a listener.
 */
package app.launcher

import android.content.Context
import android.util.Log
import bet.batery.`in`.twa.R
import bet.twa.LauncherActivity
import com.appsflyer.AppsFlyerLib

/**
 * Запуск Appsflyer.
 *
 * Если сохранённой рекламной информации нет, запрашивает данные конверсии.
 */
suspend fun LauncherActivity.loadAdvertInfoCoroutine() {
    Log.i("bet.batery.in.twa", "Appsflyer start")
    val afKey = getString(R.string.afKey)
    // Reads the key that ConversionDataListener writes. A missing value is treated as an empty
    // string.
    val advertInfo = getPreferences(Context.MODE_PRIVATE).getString("advertInfo_2", "") ?: ""
    if (!afKey.isNullOrEmpty()) {
        // логика только для appsflyer
        if (advertInfo.isEmpty()) {
            Log.i("bet.batery.in.twa", "Appsflyer request conversion data")
            AppsFlyerLib.getInstance().setDebugLog(true)
            AppsFlyerLib.getInstance().init(afKey, ConversionDataListener(this), this)
        } else {
            Log.i("bet.batery.in.twa", "Appsflyer have saved info. Return")
            // Attribution is still started here, but its callbacks are ignored.
            AppsFlyerLib.getInstance().init(afKey, null, this)
        }
        AppsFlyerLib.getInstance().start(this)
    }
}
