/*
 * Checks a normal launch against apiServer(). The site must open over https on the server's host
 * with app=1, native_push=1 and localhost set to the activity's web server. That localhost address
 * must then answer afInfo with the app's package.
 */
package bet.twa

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startOpensTheSiteWithTheLocalServer() {
        val api = apiServer()
        val activity = launch().get()
        val site = startedSite(activity).data!!
        val local = "localhost:${activity.webServerPort}"
        assertEquals("https", site.scheme)
        assertEquals(api.host, site.authority)
        assertEquals("1", site.getQueryParameter("app"))
        assertEquals("1", site.getQueryParameter("native_push"))
        assertEquals(local, site.getQueryParameter("localhost"))
        val afInfo = httpGet("http://$local/afInfo")
        assertEquals(200, afInfo.code)
        assertTrue(afInfo.body, afInfo.body.contains("\"appsflyerPackage\":\"com.example.twa-example\""))
        api.stop()
    }
}
