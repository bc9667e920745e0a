package app.launcher

import io.ktor.client.features.UserAgent

class UserAgentConfigurer(private val userAgent: String) : Function1<UserAgent.Config, Unit> {
	override fun invoke(install: UserAgent.Config) {
		// A userAgent of "MyApp" gives "MyApp/1.5-i-r (com.example.twa)".
		install.agent = "$userAgent/1.5-i-r (com.example.twa)"
	}

}
