/*
 * Supplies an empty OkHttp builder block, plus an extension that applies a block to a builder and
 * returns that builder.
 */
package app.network.api

import okhttp3.OkHttpClient

/** The client settings that AppApiClient applies on top of ApiClient's defaults: none beyond them. */
object ClientSetup {
    fun provide(): OkHttpClient.Builder.() -> Unit = {}
}

fun OkHttpClient.Builder.무봉무천구무천봉(setup: OkHttpClient.Builder.() -> Unit): OkHttpClient.Builder = apply(setup)
