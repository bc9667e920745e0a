/*
 * Works as a function on an HTTPS connection that replaces the connection's SSL socket factory
 * with the injected one.
 */
package app.launcher

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

internal class SslSocketFactoryConfigurer(
    private val factory: SSLSocketFactory
) : Function1<HttpsURLConnection, Unit> {
    override fun invoke(httpsURLConnection: HttpsURLConnection) {
        httpsURLConnection.sslSocketFactory = factory
    }
}
