/*
 * Sets the Ktor User-Agent header to the given prefix plus a fixed suffix.
 */
package app.launcher

import io.ktor.client.features.UserAgent

class UserAgentConfigurer(private val userAgent: String) : Function1<UserAgent.Config, Unit> {
	override fun invoke(config: UserAgent.Config) {
		config.agent = "$userAgent/1.5-i-r (com.example.twa)"
	}

}
