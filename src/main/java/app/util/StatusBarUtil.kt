/*
 * Pushes a view's content below the status bar by padding its top by the platform's status bar
 * height.
 */
package app.util

import android.app.Activity
import android.view.View

object StatusBarUtil {
    /** Adds the status bar's height to the view's top padding. */
    fun setPaddingTop(activity: Activity, view: View) {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // A missing resource gives id 0, so the height is 0 and the padding is unchanged.
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        // Each call adds the height again, so calling twice adds it twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}
