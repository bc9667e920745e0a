/*
 * Shared fixtures for the Robolectric tests. Each launch builds LauncherActivity on a fresh port,
 * routes minidns to one loopback DNS address, and records the controller so AppTest's @After can
 * destroy it and reset DNS. Helpers commit preferences synchronously and start ApiServer with
 * version info or dnsmasq with a TXT record. waitUntil drives the main looper while polling, which
 * every asynchronous check depends on.
 */
package bet.twa

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import apiserver.ApiServer
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.junit.After
import org.junit.runner.RunWith
import org.minidns.DnsClient
import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism
import org.minidns.dnsserverlookup.AndroidUsingExec
import org.minidns.dnsserverlookup.AndroidUsingReflection
import org.minidns.dnsserverlookup.UnixUsingEtcResolvConf
import org.minidns.hla.ResolverApi
import org.minidns.iterative.ReliableDnsClient
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A loopback address where dnsmasq serves the TXT record of securityHost (see dnsmasq()). */
val dnsAddress: String = System.getProperty("test.dns.address", "127.53.0.1")

/** A loopback address where no DNS server listens: lookups fail at once. */
val noDnsAddress: String = System.getProperty("test.nodns.address", "127.53.0.2")

/** Points minidns at one loopback address only, recursive-only, so that no query leaves this machine. */
object LoopbackDns : AbstractDnsServerLookupMechanism("loopback", 0) {
    // Read by use() on every launch; tests change it before launching, and AppTest sets it back to
    // noDnsAddress afterwards.
    var address = noDnsAddress

    override fun isAvailable() = true

    override fun getDnsServerAddresses() = listOf(address)

    fun use(address: String) {
        this.address = address
        // Removes the platform mechanisms and this one before adding it back, so repeated launches
        // keep exactly one mechanism registered.
        listOf(AndroidUsingExec.INSTANCE, AndroidUsingReflection.INSTANCE, UnixUsingEtcResolvConf.INSTANCE, this)
            .forEach { DnsClient.removeDNSServerLookupMechanism(it) }
        DnsClient.addDnsServerLookupMechanism(this)
        (ResolverApi.INSTANCE.client as ReliableDnsClient).apply {
            // Recursive queries only, with no hardcoded servers, so lookups go to the configured
            // address alone.
            setMode(ReliableDnsClient.Mode.recursiveOnly)
            setUseHardcodedDnsServers(false)
        }
    }
}

/** Debian's dnsmasq on dnsAddress, answering the TXT record of securityHost with txt. */
fun dnsmasq(txt: String): Process {
    val process = ProcessBuilder(
        "dnsmasq", "--keep-in-foreground", "--no-resolv", "--no-hosts", "--bind-interfaces",
        "--listen-address=$dnsAddress", "--port=53", "--pid-file=", "--txt-record=security.example.com,$txt"
    ).redirectErrorStream(true).redirectOutput(File("target/dnsmasq.log")).start()
    // Gives dnsmasq half a second to bind; if it has already exited, the check fails with its log
    // as the message.
    Thread.sleep(500)
    check(process.isAlive) { File("target/dnsmasq.log").readText() }
    return process
}

val app: Context get() = RuntimeEnvironment.getApplication()

fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

/**
 * Binds port 0 so the system picks a free port, reads it, and closes the socket right away.
 */
fun freePort(): Int = ServerSocket(0).use { it.localPort }

fun setFixedHost(host: String) = prefs("appBasePreferences").edit().putString("fixedHost", host).commit()

/** A loopback host where nothing listens. */
val deadHost = "localhost:${freePort()}"

/** The API server stand-in with version info JSON, the fixedHost preference pointed at it. */
fun apiServer(versionInfo: String = File("stubs/apiserver/update-v2.json").readText()): ApiServer {
    // The version info goes through a temp file that ApiServer reads, and deleteOnExit removes it
    // when the JVM ends.
    val file = File.createTempFile("update", ".json").apply { writeText(versionInfo); deleteOnExit() }
    val server = ApiServer(file).start()
    // Later launches fetch from this server because fixedHost now names its host.
    setFixedHost(server.host)
    return server
}

/**
 * Version 2 info with release_percent 1.0. notes is inserted as raw JSON, so the default "null"
 * gives a JSON null and not a string.
 */
fun versionInfo(status: String, urlType: String = "apk", notes: String = "null") =
    """{"version": 2, "url": "https://www.example.com/app.apk", "url_type": "$urlType", "release_percent": 1.0,
    "releaseNotes": $notes, "update_status": "$status", "unsupported_versions": []}"""

/**
 * Every controller built by launch, kept until closeAll destroys it.
 */
private val launched = mutableListOf<ActivityController<LauncherActivity>>()

/** Builds LauncherActivity as the launcher starts it, with its own free port, and runs it up to resumed. */
fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<LauncherActivity> {
    // Applies LoopbackDns again so an address changed since the last launch takes effect.
    LoopbackDns.use(LoopbackDns.address)
    // Granted before setup, so notification posting is permitted during these launches.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val controller = Robolectric.buildActivity(LauncherActivity::class.java, intent)
    // Set before setup() runs the activity up to resumed, so its web server uses this port and
    // launches in the same test do not clash.
    controller.get().webServerPort = freePort()
    launched.add(controller)
    return controller.setup()
}

/** Destroys what a test launched, so that the next launch is no second one. */
fun closeAll() {
    // Only controllers not yet destroyed are taken down, since a test may already have destroyed
    // one itself.
    launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    launched.clear()
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun closeLaunched() {
        closeAll()
        // Resets DNS so a test that pointed lookups at dnsmasq leaves none going there.
        LoopbackDns.address = noDnsAddress
    }
}

val updatePrefs get() = prefs("appUpdatePreferences")

/** Launches with an update pending and the API server stand-in answering versionInfo; waits for the banner. */
fun bannerOf(versionInfo: String): LauncherActivity {
    // The pending-update flag is committed before launch so the start reads it and goes on to the
    // banner.
    updatePrefs.edit().putBoolean("hasUpdate", true).commit()
    apiServer(versionInfo)
    val activity = launch().get()
    // A non-empty download button label shows the banner has been filled from the version info.
    waitUntil { activity.downloadBtn.text.isNotEmpty() }
    return activity
}

/** Runs the main looper until condition holds. */
fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        // Checked before each idle, so a condition that never holds fails with "timed out" after
        // timeoutMillis, 15000 ms by default.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The site intent LauncherActivity started. */
fun startedSite(activity: LauncherActivity): Intent {
    var started: Intent? = null
    // Each nextStartedActivity call takes one started intent off the queue; intents other than
    // ACTION_VIEW are skipped until a VIEW one appears.
    waitUntil { shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.also { started = it } != null }
    return started!!
}

class Response(val code: Int, val body: String, val headers: Map<String?, List<String>>)

fun httpGet(url: String, origin: String? = null): Response {
    val connection = URL(url).openConnection() as HttpURLConnection
    origin?.let { connection.setRequestProperty("Origin", it) }
    val code = connection.responseCode
    /**
     * Codes of 400 and above are read from errorStream, and a missing stream gives an empty body.
     */
    val body = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.readText() ?: ""
    return Response(code, body, connection.headerFields)
}
