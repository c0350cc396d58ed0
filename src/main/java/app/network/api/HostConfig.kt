/*
 * Maps a host type to its base URL. For example, type 4 reads host_4, and a type with no entry
 * throws.
 */
package app.network.api

import app.common.core.util.ConfigUtils

object HostConfig {
    /** The base URL of a host type, from the host_N entries of the app's config.properties. */
    fun getBaseUrl(hostType: Int): String = ConfigUtils.getString("host_$hostType")!!
}
