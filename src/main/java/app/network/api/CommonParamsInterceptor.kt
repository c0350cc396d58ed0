/*
 * An OkHttp interceptor that rewrites each request's URL before passing the request on.
 */
package app.network.api

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the common params to each request's query. */
class CommonParamsInterceptor(private val params: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
        // Values go in through toString(). addQueryParameter appends, so a key already present in
        // the URL appears twice.
        params.forEach { (key, value) -> url.addQueryParameter(key, value.toString()) }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
