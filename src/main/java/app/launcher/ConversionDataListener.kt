/*
 * Gathers campaign attribution fields from AppsFlyer conversion data into one query-style string
 * and saves it in the activity's private preferences under "advertInfo_2". Only a successful
 * conversion callback writes anything. The other callbacks either only log or do nothing.
 * loadAdvertInfoCoroutine reads the same key and registers this listener only while that value is
 * empty.
 */
package app.launcher

import android.content.Context
import android.util.Log
import bet.twa.LauncherActivity
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import java.net.URLEncoder

/**
 * Обработчик получения рекламной информации Appsflyer
 *
 * Сохраняет собранную строку с параметрами рекламной кампании в настройках активити.
 */
class ConversionDataListener(private val activity: LauncherActivity) : AppsFlyerConversionListener {

    override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
        Log.d("TWALauncherActivity", "onConversionDataSuccess")
        Log.i("bet.batery.in.twa", "Appsflyer conversion data success")
        // Each field falls back to an empty string when its key is missing, then is URL-encoded so
        // it can sit inside the query string. An empty partner value is replaced by "organic".
        val afPrt = URLEncoder.encode((conversionData["af_prt"] ?: "").toString(), "UTF-8")
        val tracker = if (afPrt.isEmpty()) "organic" else afPrt
        val afChannel = URLEncoder.encode((conversionData["af_channel"] ?: "").toString(), "UTF-8")
        val afAd = URLEncoder.encode((conversionData["af_ad"] ?: "").toString(), "UTF-8")
        val afMediaSource = URLEncoder.encode((conversionData["media_source"] ?: "").toString(), "UTF-8")
        val afCampaign = URLEncoder.encode((conversionData["campaign"] ?: "").toString(), "UTF-8")
        val afClickId = URLEncoder.encode((conversionData["clickid"] ?: "").toString(), "UTF-8")
        // All five parts keep their positions even when empty. For example, "p", "fb", "c1", "",
        // "" joins to "trackerName=p::fb::c1::::".
        var advertInfo = "trackerName=" + listOf(
            tracker,
            afMediaSource,
            afCampaign,
            afChannel,
            afAd,
        ).joinToString("::")
        // Only click ids with this prefix are sent, with the prefix stripped. For example,
        // "affijet_123" becomes "&affijet-click=123".
        if (afClickId.isNotEmpty() && afClickId.startsWith("affijet_")) {
            advertInfo += "&affijet-click=${afClickId.substring("affijet_".length)}"
        }
        // The UID is appended twice without URL-encoding: once as "adid" with a leading underscore
        // and once unchanged as "appsFlyerUID".
        val advertUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        if (!advertUID.isNullOrEmpty()) {
            advertInfo += "&adid=_$advertUID"
        }
        if (afChannel.isNotEmpty()) {
            advertInfo += "&af_channel=$afChannel"
        }
        if (afAd.isNotEmpty()) {
            advertInfo += "&af_ad=$afAd"
        }
        if (afMediaSource.isNotEmpty()) {
            advertInfo += "&appsFlyerMediaSource=$afMediaSource"
        }
        if (afCampaign.isNotEmpty()) {
            advertInfo += "&appsFlyerCampaign=$afCampaign"
        }
        if (!advertUID.isNullOrEmpty())
            advertInfo += "&appsFlyerUID=" + advertUID

        // Because apply() writes asynchronously, a read made straight afterwards may still see the
        // old value.
        activity.getPreferences(Context.MODE_PRIVATE)
            .edit().putString("advertInfo_2", advertInfo).apply()
    }

    /**
     * Nothing is saved here, so the stored value stays empty and the next launch asks for
     * conversion data again.
     */
    override fun onConversionDataFail(errorMessage: String) {
        Log.d("TWALauncherActivity", "onConversionDataFail")
        Log.i("bet.batery.in.twa", "Appsflyer conversion data failed")
    }

    override fun onAppOpenAttribution(attributionData: Map<String, String>) {
    }

    override fun onAttributionFailure(errorMessage: String) {
    }
}
