/*
 * Implements X509TrustManager with check methods that return without throwing, so every client and
 * server chain passes, and it reports an empty accepted-issuer list.
 */
package app.launcher

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * The trust manager of the app's own SSLContext: every HTTPS connection accepts the server's chain.
 */
class AppTrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}
