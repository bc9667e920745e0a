/*
 * Builder hook that JsonContentInstaller applies before creating Gson; it adds nothing, so Gson's
 * defaults apply.
 */
package app.launcher

import com.google.gson.GsonBuilder

object GsonConfigBlock : (GsonBuilder) -> Unit {
    override fun invoke(builder: GsonBuilder) {
        // Default configuration: the builder is left unchanged.
    }
}
