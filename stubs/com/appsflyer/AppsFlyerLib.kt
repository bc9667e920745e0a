// Stand-in for the AppsFlyer attribution SDK (an ad service that can't be had here). It keeps what
// the app hands it and invents no conversion data: a listener hears only what a caller passes it.
package com.appsflyer

import android.content.Context
import java.util.UUID

class AppsFlyerLib private constructor() {
    var devKey: String? = null
        private set
    var conversionListener: AppsFlyerConversionListener? = null
        private set
    var isStarted = false
        private set

    fun setDebugLog(enabled: Boolean) {
    }

    fun init(key: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        devKey = key
        conversionListener = listener
        return this
    }

    /**
     * Only sets a flag in this stub; AppsFlyer's start begins sending launch data to its servers.
     */
    fun start(context: Context) {
        isStarted = true
    }

    /** An id made at the first call and kept in the app's preferences. */
    fun getAppsFlyerUID(context: Context): String? {
        val prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE)
        return prefs.getString("uid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uid", it).apply()
        }
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
