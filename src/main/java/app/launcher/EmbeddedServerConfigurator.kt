package app.launcher

import androidx.core.content.edit
import bet.batery.`in`.twa.R
import bet.twa.LauncherActivity
import java.util.Locale
import kotlin.reflect.typeOf

class EmbeddedServerConfigurator(
    private val appHost: String,
    private val appPath: String,
    private val activity: LauncherActivity
) : (q.a.a.a) -> Unit {
    override fun invoke(embeddedServer: q.a.a.a) {
        q.a.a.g.b(embeddedServer, q.a.d.o_2.d, JsonContentInstaller)
        q.a.a.g.b(embeddedServer, q.a.d.b.n, HttpsHostsBlock(appHost, appPath))
        val routes: (q.a.j.n_2) -> Unit = { routing ->
            p.b.a.c.a.s1(routing, "/afInfo", WebServerCoroutine(activity))
            p.b.a.c.a.s1(routing, "/pushToken", WebServerSendCoroutine())
            p.b.a.c.a.s1(routing, "/setLocale") {
                val call = b() as q.a.a.b
                val lang = call.h().i()["lang"]
                // A missing or empty lang leaves the locale alone, but the reply is still "ok".
                if (!lang.isNullOrEmpty()) {
                    val appPrefs = activity.appPrefs()
                    val resources = activity.resources
                    val availableLocales = resources.getStringArray(R.array.availableLocales)
                    // Only locales shipped with the app are applied and remembered
                    if (lang in availableLocales) {
                        val locale = Locale(lang)
                        Locale.setDefault(locale)
                        // Mutating and re-applying the live configuration makes resources loaded
                        // later use the new locale and its text direction.
                        val configuration = resources.configuration
                        configuration.locale = locale
                        configuration.setLayoutDirection(locale)
                        resources.updateConfiguration(configuration, resources.displayMetrics)
                        // Persisted only after the locale has been applied, so a rejected lang
                        // never overwrites the stored one.
                        appPrefs.edit {
                            putString("appLocale", lang)
                        }
                    }
                }
                val response = BaseResponse("ok")
                // A failure here is ignored so the response below is still sent.
                try {
                    q.a.i.e.a(call.g(), typeOf<BaseResponse>())
                } catch (e: Throwable) {
                }
                // The reply is "ok" even when lang was rejected or absent.
                call.g().e().c(call, response)
            }
        }
        // Reuse an already installed routing feature, otherwise install it
        val installed = q.a.a.g.a(embeddedServer, q.a.j.n_2.I)
        if (installed != null) {
            routes(installed)
        } else {
            q.a.a.g.b(embeddedServer, q.a.j.n_2.I, routes)
        }
    }
}
