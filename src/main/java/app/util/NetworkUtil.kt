/*
 * Reports whether the active network is connected, read through the application context.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import com.core.base.application.App

object NetworkUtil {
    fun isNetworkAvailable(): Boolean {
        val manager = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null here, so the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
