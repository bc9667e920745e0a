// Stand-in for a part of androidbrowserhelper that its only served version (2.0.0) lacks.
package com.google.androidbrowserhelper.trusted.sharing

import android.content.Intent
import androidx.browser.trusted.sharing.ShareTarget
import org.json.JSONObject

object SharingUtils {
    @JvmStatic
    fun isShareIntent(intent: Intent?): Boolean =
        intent?.action == Intent.ACTION_SEND || intent?.action == Intent.ACTION_SEND_MULTIPLE

    /** Reads a Web Share Target: action, method, enctype and params (title, text, files). */
    @JvmStatic
    fun parseShareTargetJson(json: String): ShareTarget {
        val target = JSONObject(json)
        val params = target.getJSONObject("params")
        val files = params.optJSONArray("files")?.let { array ->
            (0 until array.length()).map { i ->
                val file = array.getJSONObject(i)
                val accept = file.getJSONArray("accept")
                ShareTarget.FileFormField(file.getString("name"), (0 until accept.length()).map { accept.getString(it) })
            }
        }
        return ShareTarget(
            target.getString("action"),
            target.optString("method", null),
            target.optString("enctype", null),
            ShareTarget.Params(params.optString("title", null), params.optString("text", null), files)
        )
    }
}
