package app.launcher

import kotlinx.serialization.json.Json

internal object ApiClientConfig {
    /**
     * The Json is built from JsonConfig.INSTANCE, so those settings apply here.
     */
    val INSTANCE: q.a.b.m.w0.b.a.() -> Unit = {
        a_4 = q.a.b.m.w0.f.a(Json(builderAction = JsonConfig.INSTANCE))
        a(b + q.a.f.f.f_3)
    }
}
