/*
 * Attribution payload sent by webServerCoroutine; Gson writes each property under its camelCase
 * SerializedName key.
 */
package app.launcher

import com.google.gson.annotations.SerializedName

data class AFResponse(
        @SerializedName("appsflyerId") val appsflyer_id: String,
        @SerializedName("appsflyerPackage") val appsflyer_package: String,
        @SerializedName("advertInfo") val advertInfo: String
)
