/*
 * Returns the configured channel value for cpt_chl, passing ConfigUtils' nullable result straight
 * through.
 */
package app.util

import android.content.Context
import app.common.core.util.ConfigUtils

object ChannelUtil {
    /** The channel the app ships for (cpt_chl in config.properties). */
    fun getChannel(context: Context): String? = ConfigUtils.getString("cpt_chl")
}
