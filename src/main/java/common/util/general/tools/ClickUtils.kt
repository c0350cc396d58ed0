/*
 * Adapts OnClickCallback to app.util.ClickUtils' listener, so callers get the same 500 ms tap
 * filter.
 */
package common.util.general.tools

import android.view.View

object ClickUtils {
    /** The same single click as app.util.ClickUtils. */
    fun setClickListener(view: View, callback: OnClickCallback) =
        app.util.ClickUtils.setOnSingleClickListener(view, object : app.util.ClickUtils.OnSingleClickListener {
            override fun onSingleClick() = callback.onClick()
        })

    interface OnClickCallback {
        fun onClick()
    }
}
