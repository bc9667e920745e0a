/*
 * Robolectric tests of the HTTP server LauncherActivity runs on localhost at webServerPort. They
 * cover the afInfo attribution data, the pushToken and setLocale endpoints, and the Origin check
 * that sets Access-Control-Allow-Origin. They also check that the server shuts down when the
 * activity is destroyed.
 */
package bet.twa

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.messaging.FirebaseMessaging
import java.net.ConnectException
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ServerTest : AppTest() {
    private fun local(activity: LauncherActivity) = "http://localhost:${activity.webServerPort}"

    @Test
    fun afInfoGivesTheAttributionIdsAndTheSavedAdvertInfo() {
        setFixedHost(deadHost)
        val activity = launch().get()
        // Saved before the request, so afInfo must return it with the advertising id appended as
        // gps_adid.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("advertInfo_2", "trackerName=organic").commit()
        val body = JSONObject(httpGet("${local(activity)}/afInfo").body)
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), body.getString("appsflyerId"))
        assertEquals("com.example.twa-example", body.getString("appsflyerPackage"))
        val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).id
        assertEquals("trackerName=organic&gps_adid=$advertisingId", body.getString("advertInfo"))
    }

    @Test
    fun theServerStopsWithTheActivity() {
        setFixedHost(deadHost)
        val controller = launch()
        val url = "${local(controller.get())}/pushToken"
        assertEquals(200, httpGet(url).code)
        controller.pause().stop().destroy()
        // After destroy nothing listens on the port, so the connection is refused.
        assertThrows(ConnectException::class.java) { httpGet(url) }
    }

    @Test
    fun pushTokenGivesTheMessagingToken() {
        setFixedHost(deadHost)
        val activity = launch().get()
        val body = JSONObject(httpGet("${local(activity)}/pushToken").body)
        assertEquals(FirebaseMessaging.getInstance().token.result, body.getString("token"))
    }

    @Test
    fun setLocaleAppliesAndStoresOnlyAShippedLang() {
        val before = Locale.getDefault()
        setFixedHost(deadHost)
        val activity = launch().get()
        fun setLocale(lang: String) = JSONObject(httpGet("${local(activity)}/setLocale?lang=$lang").body).getString("result")
        // setLocale answers ok even for an unshipped language, but then it neither changes the
        // default locale nor stores appLocale.
        assertEquals("ok", setLocale("xx"))
        assertEquals(before, Locale.getDefault())
        assertFalse(prefs("appBasePreferences").contains("appLocale"))
        assertEquals("ok", setLocale("en"))
        assertEquals(Locale("en"), Locale.getDefault())
        assertEquals("en", prefs("appBasePreferences").getString("appLocale", null))
        Locale.setDefault(before)
    }

    @Test
    fun corsAllowsTheAppHostsAndRefusesOthers() {
        // With fixedHost site.example.com, both api.example.com and the fixedHost origin are
        // echoed in Access-Control-Allow-Origin. Any other origin gets 403 and no such header.
        setFixedHost("site.example.com")
        val activity = launch().get()
        fun allowed(origin: String) =
            httpGet("${local(activity)}/afInfo", origin).headers["Access-Control-Allow-Origin"]?.single()
        assertEquals("https://api.example.com", allowed("https://api.example.com"))
        assertEquals("https://site.example.com", allowed("https://site.example.com"))
        assertEquals(403, httpGet("${local(activity)}/afInfo", "https://other.example.com").code)
        assertNull(allowed("https://other.example.com"))
    }
}
