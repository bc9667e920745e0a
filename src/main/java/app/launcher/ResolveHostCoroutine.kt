/*
 * Looks up a TXT record for the host named in the securityHost string resource, on Dispatchers.IO,
 * because the resolver blocks. If the answer forms a valid https URL, it is stored as fixedHost in
 * appBasePrefs. Every error, including a failed lookup, is caught and only logged, so the stored
 * value stays unchanged on failure.
 */
package app.launcher

import android.util.Log
import android.webkit.URLUtil
import androidx.core.content.edit
import bet.batery.`in`.twa.R
import bet.twa.LauncherActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minidns.dnsmessage.DnsMessage
import org.minidns.dnsmessage.Question
import org.minidns.dnsname.DnsName
import org.minidns.hla.ResolverApi
import org.minidns.record.Record
import org.minidns.record.TXT

class ResolveHostCoroutine(private val activity: LauncherActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            try {
                val hostToResolve = activity.getString(R.string.securityHost)
                if (hostToResolve.isNotEmpty()) {
                    val question = Question(DnsName.from(hostToResolve), Record.TYPE.getType(TXT::class.java))
                    val result = ResolverApi.INSTANCE.resolve<TXT>(question)
                    // Answers are only usable when the lookup finished without an error code
                    val failure = if (result.responseCode == DnsMessage.RESPONSE_CODE.NO_ERROR) {
                        null
                    } else {
                        result.resolutionUnsuccessfulException
                    }
                    if (failure != null) {
                        // This throw is caught by the catch below, so it only ends the attempt
                        // with a log line.
                        throw IllegalStateException(
                            "Can not perform operation because the DNS resolution was unsuccessful",
                            failure
                        )
                    }
                    val records = result.answers
                    // Only the first answer is used. An empty answer list makes first() throw,
                    // which the catch also absorbs.
                    val answer = records.first().toString()
                    if (answer.isNotEmpty()) {
                        val normalizeUrl = answer.trim('\"')
                        val finalUrl = "https://$normalizeUrl"
                        Log.i("com.example.launcher", normalizeUrl)
                        if (URLUtil.isValidUrl(finalUrl)) {
                            activity.appBasePrefs.edit {
                                putString("fixedHost", normalizeUrl)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                Log.d("TWALauncherActivity", "Failed to update host")
            }
        }
    }
}
