/*
 * Reports to the backend that a push notification was opened. It fetches the host list and push
 * token, tries each host in turn until one answers 200 OK, and stays silent on failure.
 */
package app.launcher

import android.util.Log
import bet.twa.LauncherActivity
import common.remote.fetchHosts
import common.remote.getPushToken
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

/**
 * Отправка на сервер статуса открытия push-уведомления.
 *
 * Хосты перебираются по очереди до первого ответа со статусом OK.
 */
suspend fun LauncherActivity.pushOpenReportCoroutine(id: String) {
    try {
        val hosts = fetchHosts(this, httpClient)
        val pushToken = getPushToken()
        // Without a token or a host list there is nothing to report, so it returns quietly.
        if (pushToken == null || hosts == null) return
        for (host in hosts) {
            val url = "$host/mobile/push/status?id=$id&pushToken=$pushToken&status=OPENED"
            val response = httpClient.get<HttpResponse>(url)
            if (response.status == HttpStatusCode.OK) {
                Log.d("PushStatus", "OPENED")
                break
            }
        }
    } catch (t: Throwable) {
        // Any error stops the loop over the remaining hosts and is only printed, never rethrown.
        t.printStackTrace()
    }
}
