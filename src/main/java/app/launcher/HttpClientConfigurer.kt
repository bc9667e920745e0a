package app.launcher

import io.ktor.client.HttpClientConfig
import javax.net.ssl.SSLSocketFactory

/**
 * Конфигурация HttpClient
 */
class HttpClientConfigurer(
    private val sslSocketFactory: SSLSocketFactory,
    private val host: String,
) : (HttpClientConfig<*>) -> Unit {

    override fun invoke(config: HttpClientConfig<*>) {
        with(config) {
            // Every request from this client goes through the engine built on the supplied SSL
            // socket factory.
            engine(EngineConfigurer(sslSocketFactory))
            install(q.a.b.m.v0.g.q_3)
            install(
                q.a.b.m.t0.b,
                UserAgentConfigurer(host)
            )
            install(
                q.a.b.m.w0.b.d,
                ApiClientConfig
            )
        }
    }

}
