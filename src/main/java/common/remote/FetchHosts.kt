/*
 * Reads fixedHost from appBasePreferences, where a missing key and an empty value both fall back
 * to the hostName resource. It decodes the answer as UrlsResponse and returns its common list,
 * printing any exception and returning null, so callers treat failure like having no hosts.
 */
package common.remote

import android.content.Context
import app.launcher.UrlsResponse
import bet.batery.`in`.twa.R
import io.ktor.client.HttpClient
import io.ktor.client.request.get

/**
 * The API hosts from https://<fixedHost, else hostName>/mobile/urls; null on any failure.
 */
suspend fun fetchHosts(context: Context, client: HttpClient): List<String>? = try {
    val fixedHost = context.getSharedPreferences("appBasePreferences", Context.MODE_PRIVATE)
        .getString("fixedHost", "") ?: ""
    val host = fixedHost.ifEmpty { context.getString(R.string.hostName) }
    client.get<UrlsResponse>("https://$host/mobile/urls").common
} catch (e: Exception) {
    e.printStackTrace()
    null
}
