/*
 * Posts images to the compose endpoint and reports the result through ComposeCallback. The body is
 * a JSON object with six named fields. The reply is parsed for a data string. OkHttp runs the call
 * on its own threads, so both callback methods run off the main thread and any UI work in them
 * must be posted back.
 */
package common.feature.picture.compose.api

import app.common.core.util.ConfigUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

abstract class ComposeCallback {
    /** Gets the composed image, Base64-encoded. */
    abstract fun onSuccess(url: String)

    abstract fun error()
}

/** Sends images to the compose host (host_compose in config.properties) off the main thread. */
class ComposeRequest {
    fun requestCompose(mode: Int, image: String, image2: String, image3: String, age: Int, extra: String, callback: ComposeCallback) {
        val body = Gson().toJson(
            mapOf("mode" to mode, "image" to image, "image2" to image2, "image3" to image3, "age" to age, "extra" to extra)
        )
        val request = Request.Builder()
            .url(ConfigUtils.getString("host_compose") + "compose")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            // Network failures, timeouts included, go straight to error.
            override fun onFailure(call: Call, e: IOException) = callback.error()

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. A null body throws inside runCatching, and so does bad
                // JSON, so both end as null.
                val answer = response.use { runCatching { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }.getOrNull() }
                val image = answer?.get("data")
                // Success needs a 2xx status and a primitive data field. Missing data, a JSON
                // object or array, or an error status all go to error.
                if (response.isSuccessful && image != null && image.isJsonPrimitive) callback.onSuccess(image.asString) else callback.error()
            }
        })
    }

    companion object {
        /**
         * One client is shared by every request. Its 30-second read timeout bounds the wait for
         * the reply.
         */
        private val client = OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build()
    }
}
