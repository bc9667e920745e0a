/*
 * Single-field JSON body, which Gson writes under the key result.
 */
package app.launcher

import com.google.gson.annotations.SerializedName

data class BaseResponse(@SerializedName("result") val result: String)
