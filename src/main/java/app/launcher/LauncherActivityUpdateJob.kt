/*
 * Asks each fetched host in turn for update info and stores the first HTTP 200 result on the
 * activity. Any exception from host lookup, request or parsing returns null.
 */
package app.launcher

import bet.batery.`in`.twa.R
import bet.twa.LauncherActivity
import io.ktor.client.call.receive
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import common.remote.fetchHosts
import java.util.Locale

class LauncherActivityUpdateJob(private val activity: LauncherActivity) {
	suspend operator fun invoke(): RemoteVersionInfoDTO? = try {
		val hosts: List<String>? = fetchHosts(activity, activity.httpClient)
		// Looked up but not used
		activity.getString(R.string.appName)
		var response: RemoteVersionInfoDTO? = null

		// If the host list is null, this loop is skipped and null is returned. After one host
		// succeeds, the remaining hosts are still visited but not requested. An exception on any
		// host stops the whole loop.
		hosts?.forEach { host ->
			if (response == null) {
				val endpoint =
					"$host/mobile/update/v2?lang=${Locale.getDefault().language}" +
							"&current_version=66072"

				activity.httpClient.get<HttpResponse>(endpoint)
					.let { httpResult ->

						if (httpResult.status == HttpStatusCode.OK) {
							val info = httpResult.receive<RemoteVersionInfoDTO>()
							response = info
							activity.appUpdate = info
						}

					}
			}
		}

		response
	} catch (e: Exception) {
		e.printStackTrace()
		null
	}
}
