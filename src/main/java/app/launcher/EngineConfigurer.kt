/*
 * Acts as a Ktor Android engine config block that applies the given SSL socket factory to HTTPS
 * connections.
 */
package app.launcher

import io.ktor.client.engine.android.AndroidEngineConfig
import javax.net.ssl.SSLSocketFactory

class EngineConfigurer(
    private val factory: SSLSocketFactory
) : Function1<AndroidEngineConfig, Unit> {
    override fun invoke(engineConfig: AndroidEngineConfig) {
        engineConfig
            .apply {
                // The engine calls sslManager on each HTTPS connection it opens.
                sslManager = SslSocketFactoryConfigurer(factory)
            }
    }
}
