/*
 * Ktor CORS hook that adds HTTPS origins on port 443 for the configured hosts.
 */
package app.launcher

import io.ktor.features.CORS

class HttpsHostsBlock(
        private val host: String,
        private val fallbackHost: String
) : (CORS.Configuration) -> Unit {
    override fun invoke(config: CORS.Configuration) {
        config.hosts.add("https://${host}:443")
        // An empty fallback is skipped, so only the main host is allowed.
        if (fallbackHost.isNotEmpty()) {
            config.hosts.add("https://${fallbackHost}:443")
        }
    }
}
