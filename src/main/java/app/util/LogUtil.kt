/*
 * Writes debug messages to Logcat under a single fixed tag.
 */
package app.util

import android.util.Log

object LogUtil {
    fun d(message: String) {
        Log.d("callshow", message)
    }
}
