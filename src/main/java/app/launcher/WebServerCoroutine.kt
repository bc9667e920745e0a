/*
 * Ktor handler that answers with an AFResponse: the AppsFlyer UID, a package label built from the
 * manifest's CHANNEL meta-data, and the saved advertInfo extended with the advertising ID. A
 * failed lookup falls back to an empty or default value, so the response is still sent.
 */
package app.launcher

import android.content.Context
import android.content.pm.PackageManager
import bet.twa.LauncherActivity
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun webServerCoroutine(context: PipelineContext<Unit, ApplicationCall>, activity: LauncherActivity) {
    val appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
    var advertInfo = activity.getPreferences(Context.MODE_PRIVATE).getString(
            "advertInfo_2", ""
    )
    // Any exception here yields an empty ID, so no gps_adid parameter is added.
    val advertisingId = try {
        AdvertisingIdClient.getAdvertisingIdInfo(activity).id
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    val gpsInfo = if (!advertisingId.isNullOrEmpty()) "&gps_adid=$advertisingId" else ""
    // The ID is appended only when stored advertInfo is non-empty, so "a=1" becomes
    // "a=1&gps_adid=<id>".
    if (gpsInfo.isNotEmpty() && !advertInfo.isNullOrEmpty()) {
        advertInfo += gpsInfo
    }
    //region Get Channel Name
    var appsFlyerPackage = "com.example.twa"
    try {
        @Suppress("DEPRECATION")
        val applicationInfo = activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
        )
        // Missing meta-data or a null or non-String CHANNEL throws here; the exception is caught
        // and the default label is kept.
        val channel = applicationInfo.metaData.get("CHANNEL") as String
        if (channel.isNotEmpty()) {
            appsFlyerPackage = "com.example.twa-$channel"
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    //endregion
    context.call.respond(
            AFResponse(
                    appsFlyerUID ?: "",
                    appsFlyerPackage,
                    advertInfo ?: ""
            )
    )
}
