/*
 * Builds Retrofit service proxies on a fresh OkHttp client each time, using Gson conversion and a
 * base URL looked up by host type. createOkHttpClient stacks three interceptors in a fixed order
 * and sets 5-second connect and read timeouts. It then hands the builder to the subclass's
 * configureClient before building.
 */
package app.network.api

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import app.common.core.util.AppUtils
import app.common.core.util.ConfigUtils
import app.common.core.util.DeviceUtils

abstract class ApiClient {

    fun <S> createService(serviceClass: Class<S>, hostType: Int): S {
        val builder = Retrofit.Builder().apply {
            client(createOkHttpClient())
            addConverterFactory(GsonConverterFactory.create())
            baseUrl(HostConfig.getBaseUrl(hostType))
        }
        return builder.build().create(serviceClass)
    }

    fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
            .apply { level = HttpLoggingInterceptor.Level.BASIC }
        // Added first, so it sees each request before logging and the body-copying interceptor.
        builder.addInterceptor(CommonParamsInterceptor(getCommonParams()))
        builder.addInterceptor(loggingInterceptor)
        builder.addInterceptor(interceptor)
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        // Called last, so a subclass may override the timeouts and retry flag set above.
        configureClient(builder)
        return builder.build()
    }

    // Reads the response body once and hands back a response carrying a fresh copy of it
    val interceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)

            val contentType = response.body?.contentType()
            val rawJson: String? = response.body?.string()
            // When the body is null, the rebuilt response also has no body.
            return response.newBuilder().body(rawJson?.toResponseBody(contentType)).build()
        }
    }

    open fun getCommonParams(): Map<String, Any> {
        return HashMap<String, Any>().apply {
            put("brand", DeviceUtils.getManufacturer().lowercase(Locale.getDefault()))
            // The value is fixed when the map is built, which happens once per client.
            put("reqtime", System.currentTimeMillis())
            put("reqAppSource", "lwldx")
            // Version 1.2.3 becomes 123; a null name or a non-digit part throws here.
            put("appver", AppUtils.getAppVersionName()!!.replace(".", "").toInt())
            put("reqimei", "")
            put(
                "channel", ConfigUtils.getString("cpt_chl") ?: ""
            )
        }
    }

    abstract fun configureClient(builder: OkHttpClient.Builder)
}
