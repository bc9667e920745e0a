/*
 * Holds a push token that Gson reads from the JSON "token" field.
 */
package app.launcher

import com.google.gson.annotations.SerializedName

data class PushTokenResponse(
	@SerializedName("token")
	val token: String
)
