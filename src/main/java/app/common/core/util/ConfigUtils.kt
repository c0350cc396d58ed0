/*
 * Loads config.properties once, on first use, and serves its values by key, with null for a
 * missing key.
 */
package app.common.core.util

import com.core.base.application.App
import java.util.Properties

/** The settings that ship with the app in assets/config.properties. */
object ConfigUtils {
    val config: Properties by lazy {
        Properties().apply { App.getContext().assets.open("config.properties").reader().use { load(it) } }
    }

    fun getString(key: String): String? = config.getProperty(key)
}
