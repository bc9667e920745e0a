// Stand-in for the app's API server, whose hosts can't be had: HTTPS on loopback with a certificate
// made at start. GET /mobile/urls names this server, GET /mobile/update/v2 answers the version info
// of a data file, GET /mobile/push/status takes a push report. Each answered request is recorded.
package apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import io.ktor.network.tls.certificates.buildKeyStore
import io.ktor.network.tls.extensions.HashAlgorithm
import io.ktor.network.tls.extensions.SignatureAlgorithm
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class ApiServer(private val versionInfo: File) {
    /** Path and query of each answered request, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The value for the app's fixedHost preference. */
    val host: String
        get() = "localhost:${server.address.port}"

    fun start(): ApiServer {
        val password = "stand-in"
        val keyStore = buildKeyStore {
            certificate("api") {
                this.password = password
                hash = HashAlgorithm.SHA256
                sign = SignatureAlgorithm.RSA
            }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, password.toCharArray())
        val tls = SSLContext.getInstance("TLS")
        tls.init(keyManagers.keyManagers, null, null)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/mobile/urls") { answer(it, """{"common": ["https://$host"]}""") }
        server.createContext("/mobile/update/v2") { answer(it, versionInfo.readText()) }
        server.createContext("/mobile/push/status") { answer(it, "{}") }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange, body: String) {
        requests.add(exchange.requestURI.toString())
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
