package app.network.api

import okhttp3.OkHttpClient

class FunctionalDisplayFragment(hostType: Int) : ApiClient() {

    /**
     * Created on first access, then reused; lazy is synchronized by default.
     */
    val serviceLazy = lazy { createService(ApiService::class.java, hostType) }

    val service: ApiService
        get() = serviceLazy.value

    override fun configureClient(builder: OkHttpClient.Builder) {
        builder.무봉무천구무천봉(ClientSetup.provide())
    }
}
