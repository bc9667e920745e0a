// Stand-in for Google Play services' advertising id (an ad service that can't be had here).
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String?)

    companion object {
        /** An id made at the first call and kept in the app's preferences. */
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            // Runs on any thread here; Play services throws on the main thread.
            val prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
            val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("id", it).apply()
            }
            return Info(id)
        }
    }
}
