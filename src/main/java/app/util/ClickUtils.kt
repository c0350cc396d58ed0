/*
 * Guards a view against rapid repeat taps: only a tap at least INTERVAL after the last counted tap
 * reaches the listener.
 */
package app.util

import android.os.SystemClock
import android.view.View

object ClickUtils {
    /** Taps within this many milliseconds of the last counted one are dropped. */
    private const val INTERVAL = 500L

    fun setOnSingleClickListener(view: View, listener: OnSingleClickListener) {
        // Starting at -500 lets the first tap through: elapsedRealtime is never negative, so now -
        // (-500) is at least 500.
        var last = -INTERVAL
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= INTERVAL) {
                // Only counted taps move the window, so steady tapping every 300 ms passes one tap
                // in two.
                last = now
                listener.onSingleClick()
            }
        }
    }

    interface OnSingleClickListener {
        fun onSingleClick()
    }
}
