package app.launcher

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

class HttpClientConfigurator(private val sslSocketFactory: SSLSocketFactory) : (q.a.b.f<q.a.b.l.q.d>) -> Unit {
    override fun invoke(httpClient: q.a.b.f<q.a.b.l.q.d>) {
        httpClient.a {
            // Every HttpsURLConnection passed to this hook gets the supplied socket factory.
            a_4 = { httpsURLConnection: HttpsURLConnection ->
                httpsURLConnection.sslSocketFactory = sslSocketFactory
            }
        }
        httpClient.c(q.a.b.m.v0.g.q_3)
        // JSON handling for the client comes from ContentNegotiationInstaller.
        httpClient.c(q.a.b.m.w0.b.d, ContentNegotiationInstaller)
    }
}
