/*
 * A client for one host type. ApiClient builds the service for that type, and this subclass adds
 * its client setup and keeps the agreement links that all screens share.
 */
package app.network.api

import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient

class AppApiClient(hostType: Int) : ApiClient() {

    /**
     * Created on first access, then reused; lazy is synchronized by default.
     */
    val serviceLazy = lazy { createService(ApiService::class.java, hostType) }

    fun getService(): ApiService = serviceLazy.value

    /**
     * Applies ClientSetup's builder block to the OkHttp builder that ApiClient passes in.
     */
    override fun configureClient(builder: OkHttpClient.Builder) {
        builder.무봉무천구무천봉(ClientSetup.provide())
    }

    companion object {
        /**
         * Agreement links by key (privacy_agreement, user_agreement, sdk_list_agreement,
         * detailed_list_agreement), stored by the splash and read by the screens that open them.
         */
        val links = ConcurrentHashMap<String, String>()

        fun putLink(key: String, url: String) {
            links[key] = url
        }
    }
}
