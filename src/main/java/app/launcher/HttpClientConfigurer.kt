/*
 * Configures a Ktor HttpClient on the Android engine. It plugs in the given SSL socket factory
 * through EngineConfigurer, then installs logging, a User-Agent built from appName and JSON
 * handling configured by ApiClientConfig.INSTANCE.
 */
package app.launcher

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.AndroidEngineConfig
import io.ktor.client.features.UserAgent
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.logging.Logging
import javax.net.ssl.SSLSocketFactory

/**
 * Конфигурация HttpClient
 */
class HttpClientConfigurer(
    private val sslSocketFactory: SSLSocketFactory,
    private val appName: String,
) : (HttpClientConfig<AndroidEngineConfig>) -> Unit {

    /**
     * Ktor calls this with the client's config block, because the class is itself a function over
     * HttpClientConfig.
     */
    override fun invoke(config: HttpClientConfig<AndroidEngineConfig>) {
        with(config) {
            engine(EngineConfigurer(sslSocketFactory))
            install(Logging)
            install(
                UserAgent,
                UserAgentConfigurer(appName)
            )
            install(
                JsonFeature,
                ApiClientConfig.INSTANCE
            )
        }
    }

}
