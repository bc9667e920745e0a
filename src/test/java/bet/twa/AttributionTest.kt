/*
 * Robolectric tests of install attribution. They cover conversion data turned into the
 * advertInfo_2 preference string, and the AppsFlyer conversion listener being dropped once that
 * string is saved. They also cover the TXT lookup that replaces fixedHost, or leaves it as it was
 * when the lookup fails.
 */
package bet.twa

import android.content.Context
import app.launcher.ConversionDataListener
import app.launcher.ResolveHostCoroutine
import app.launcher.loadAdvertInfoCoroutine
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AttributionTest : AppTest() {
    /**
     * A getter, so each read sees what the activity has written since.
     */
    private val fixedHost get() = prefs("appBasePreferences").getString("fixedHost", null)

    @Test
    fun conversionDataBecomesAdvertInfo() {
        // With deadHost no host fetch succeeds, which leaves only the conversion data path to
        // check.
        setFixedHost(deadHost)
        val activity = launch().get()
        fun advertInfo(data: Map<String, Any>): String? {
            ConversionDataListener(activity).onConversionDataSuccess(data)
            return activity.getPreferences(Context.MODE_PRIVATE).getString("advertInfo_2", null)
        }
        val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        // Organic case: with only media_source=fb, the tracker name is organic::fb followed by
        // three empty fields, and adid is the AppsFlyer UID with a leading underscore.
        assertEquals(
            "trackerName=organic::fb::::::&adid=_$uid&appsFlyerMediaSource=fb&appsFlyerUID=$uid",
            advertInfo(mapOf("media_source" to "fb"))
        )
        val paid = mapOf(
            "af_prt" to "agency", "media_source" to "fb", "campaign" to "spring", "af_channel" to "feed",
            "af_ad" to "banner", "clickid" to "affijet_42"
        )
        // Paid case: af_prt, media_source, campaign, af_channel and af_ad fill the five tracker
        // fields in that order (agency::fb::spring::feed::banner). clickid affijet_42 becomes
        // affijet-click=42, and channel, ad and campaign are repeated as their own parameters.
        assertEquals(
            "trackerName=agency::fb::spring::feed::banner&affijet-click=42&adid=_$uid&af_channel=feed" +
                "&af_ad=banner&appsFlyerMediaSource=fb&appsFlyerCampaign=spring&appsFlyerUID=$uid",
            advertInfo(paid)
        )
    }

    @Test
    fun theSdkAsksForConversionDataOnlyUntilAdvertInfoIsSaved() {
        val sdk = AppsFlyerLib.getInstance()
        // A do-nothing listener registered before launch, so the test can see the activity replace
        // it.
        val earlier = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {}
            override fun onConversionDataFail(errorMessage: String) {}
            override fun onAppOpenAttribution(attributionData: Map<String, String>) {}
            override fun onAttributionFailure(errorMessage: String) {}
        }
        sdk.init("earlier", earlier, app)
        setFixedHost(deadHost)
        val activity = launch().get()
        // Without a saved advertInfo_2, launch installs ConversionDataListener and starts the SDK.
        waitUntil { sdk.conversionListener is ConversionDataListener }
        assertTrue(sdk.isStarted)
        // commit writes synchronously, so the value is saved before loadAdvertInfoCoroutine reads
        // it.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("advertInfo_2", "trackerName=organic").commit()
        // The earlier listener is registered again so the next step has one to clear. The null
        // check then shows loadAdvertInfoCoroutine removes the listener once advertInfo_2 exists.
        sdk.init("earlier", earlier, app)
        runBlocking { activity.loadAdvertInfoCoroutine() }
        assertNull(sdk.conversionListener)
    }

    @Test
    fun theTxtRecordOfTheSecurityHostBecomesTheFixedHost() {
        val api = apiServer()
        setFixedHost(deadHost)
        // dnsmasq answers the TXT record with the API server's host. Setting LoopbackDns.address
        // before launch makes the activity's lookup ask only that dnsmasq.
        val dns = dnsmasq(api.host)
        try {
            LoopbackDns.address = dnsAddress
            launch()
            waitUntil { fixedHost == api.host }
            closeAll()
            // After closeAll, a fresh launch must build its site URL on the host taken from the
            // TXT record.
            assertEquals(api.host, startedSite(launch().get()).data!!.authority)
        } finally {
            dns.destroy()
        }
    }

    @Test
    fun aFailedLookupLeavesTheFixedHost() {
        setFixedHost(deadHost)
        val activity = launch().get()
        // LoopbackDns still points at noDnsAddress, which AppTest restores after each test, so
        // this lookup fails and fixedHost has to stay deadHost.
        runBlocking { ResolveHostCoroutine(activity)(this) }
        assertEquals(deadHost, fixedHost)
    }
}
