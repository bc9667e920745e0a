/*
 * Configures a Ktor Android-engine HTTP client: HTTPS connections use the supplied
 * SSLSocketFactory, requests are logged, and JSON goes through ContentNegotiationInstaller.
 */
package app.launcher

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.AndroidEngineConfig
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.logging.Logging
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

class HttpClientConfigurator(private val sslSocketFactory: SSLSocketFactory) : (HttpClientConfig<AndroidEngineConfig>) -> Unit {
    override fun invoke(httpClient: HttpClientConfig<AndroidEngineConfig>) {
        httpClient.engine {
            // The Android engine calls this hook with each HttpsURLConnection it opens.
            sslManager = { httpsURLConnection: HttpsURLConnection ->
                httpsURLConnection.sslSocketFactory = sslSocketFactory
            }
        }
        httpClient.install(Logging)
        httpClient.install(JsonFeature, ContentNegotiationInstaller)
    }
}
