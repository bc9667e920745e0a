package app.launcher

import android.util.Log
import android.webkit.URLUtil
import androidx.core.content.edit
import bet.batery.`in`.twa.R
import bet.twa.LauncherActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResolveHostCoroutine(private val activity: LauncherActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.b_4) {
            try {
                val hostToResolve = activity.getString(R.string.securityHost)
                if (hostToResolve.isNotEmpty()) {
                    val question = u.c.h.b(u.c.i.a.f(hostToResolve), u.c.o.u_2.b.V0[u.c.o.y::class.java])
                    val result = u.c.m.a.e.a(question)
                    // Answers are only usable when the lookup finished without an error code
                    val failure = if (result.b == u.c.h.a.d.NO_ERROR) {
                        null
                    } else {
                        // The failure is built once and cached in result.g, so repeated checks
                        // reuse it.
                        if (result.g == null) {
                            result.g = u.c.m.b(result.a_4, result.b)
                        }
                        result.g
                    }
                    if (failure != null) {
                        throw IllegalStateException(
                            "Can not perform operation because the DNS resolution was unsuccessful",
                            failure
                        )
                    }
                    val record = result.c
                    // Only the first record is used; an empty answer list throws and ends up in
                    // the catch below.
                    val answer = record.first().toString()
                    if (answer.isNotEmpty()) {
                        val normalizeUrl = answer.trim('\"')
                        val finalUrl = "https://$normalizeUrl"
                        Log.i("com.example.launcher", normalizeUrl)
                        if (URLUtil.isValidUrl(finalUrl)) {
                            activity.appPrefs().edit {
                                // Stored without the scheme, and only when the https form is a
                                // valid URL; otherwise the previous value stays.
                                putString("fixedHost", normalizeUrl)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any failure is only logged and leaves the stored host unchanged.
                Log.d("TWALauncherActivity", "Failed to update host")
            }
        }
    }
}
