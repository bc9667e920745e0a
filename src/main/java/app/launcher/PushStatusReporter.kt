/*
 * Reports a push message as delivered by trying each fetched host in turn until one answers 200
 * OK.
 */
package app.launcher

import android.util.Log
import bet.twa.FCMService
import common.remote.fetchHosts
import common.remote.getPushToken
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

suspend fun FCMService.pushStatusReporter(messageId: String) {
    try {
        val baseUrlList = fetchHosts(this, httpClientOf())
        val pushToken = getPushToken()
        // If there are no hosts or no push token, nothing is sent.
        if (baseUrlList != null && pushToken != null) {
            for (baseUrl in baseUrlList) {
                httpClientOf().get<HttpResponse>(
                    "$baseUrl/mobile/push/status?id=${messageId}&pushToken=$pushToken&status=DELIVERED"
                ).also {
                    // Stop at the first server that accepted the report
                    if (it.status == HttpStatusCode.OK) {
                        Log.d("PushStatus", "DELIVERED")
                        return
                    }
                }
            }
        }
    } catch (t: Throwable) {
        // Any exception from fetching hosts, reading the token or sending a request is only
        // printed, and hosts after a failing request are not tried.
        t.printStackTrace()
    }
}
