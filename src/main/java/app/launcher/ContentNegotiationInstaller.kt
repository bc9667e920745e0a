package app.launcher

import kotlinx.serialization.json.Json

object ContentNegotiationInstaller : (q.a.b.m.w0.b.a) -> Unit {
    override fun invoke(install: q.a.b.m.w0.b.a) {
        install.a_4 = q.a.b.m.w0.f.a(Json(builderAction = JsonConfigurator))
        // Adds q.a.f.f.f_3 to the existing install.b instead of replacing it.
        install.a(install.b + q.a.f.f.f_3)
    }
}
