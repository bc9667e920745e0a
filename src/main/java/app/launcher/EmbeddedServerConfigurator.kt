/*
 * Sets up the Ktor server Application embedded in the launcher. It installs JSON content
 * negotiation and CORS limited through HttpsHostsBlock, built from appHost and fixedHost, then
 * adds three GET routes. /afInfo and /pushToken hand the call to coroutine helpers, and /afInfo
 * also gets the activity. /setLocale changes the app language through the activity's resources and
 * appBasePrefs.
 */
package app.launcher

import androidx.core.content.edit
import bet.batery.`in`.twa.R
import bet.twa.LauncherActivity
import io.ktor.application.Application
import io.ktor.application.call
import io.ktor.application.featureOrNull
import io.ktor.application.install
import io.ktor.features.CORS
import io.ktor.features.ContentNegotiation
import io.ktor.response.respond
import io.ktor.routing.Routing
import io.ktor.routing.get
import java.util.Locale

class EmbeddedServerConfigurator(
    private val appHost: String,
    private val fixedHost: String,
    private val activity: LauncherActivity
) : (Application) -> Unit {
    override fun invoke(application: Application) {
        application.install(ContentNegotiation, JsonContentInstaller)
        application.install(CORS, HttpsHostsBlock(appHost, fixedHost))
        val routes: (Routing) -> Unit = { routing ->
            routing.get("/afInfo") { webServerCoroutine(this, activity) }
            routing.get("/pushToken") { webServerSendCoroutine(this) }
            routing.get("/setLocale") {
                // A missing or empty lang skips all changes, but the route still answers ok.
                val lang = call.request.queryParameters["lang"]
                if (!lang.isNullOrEmpty()) {
                    val appPrefs = activity.appBasePrefs
                    val resources = activity.resources
                    val availableLocales = resources.getStringArray(R.array.availableLocales)
                    // Only locales shipped with the app are applied and remembered
                    if (lang in availableLocales) {
                        // For example, lang=de found in availableLocales sets the JVM default
                        // locale, the resource configuration locale and the layout direction.
                        // updateConfiguration then makes resources resolve with it, and the code
                        // is saved as appLocale.
                        val locale = Locale(lang)
                        Locale.setDefault(locale)
                        val configuration = resources.configuration
                        configuration.locale = locale
                        configuration.setLayoutDirection(locale)
                        resources.updateConfiguration(configuration, resources.displayMetrics)
                        appPrefs.edit {
                            putString("appLocale", lang)
                        }
                    }
                }
                val response = BaseResponse("ok")
                call.respond(response)
            }
        }
        // Reuse an already installed routing feature, otherwise install it
        val installed = application.featureOrNull(Routing)
        // Installing Routing a second time would throw, so the routes are added to the existing
        // instance.
        if (installed != null) {
            routes(installed)
        } else {
            application.install(Routing, routes)
        }
    }
}
