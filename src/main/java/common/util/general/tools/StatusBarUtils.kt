/*
 * Delegates status bar top padding to app.util.StatusBarUtil.
 */
package common.util.general.tools

import android.app.Activity
import android.view.View
import app.util.StatusBarUtil

object StatusBarUtils {
    fun applyTopInset(activity: Activity, view: View) = StatusBarUtil.setPaddingTop(activity, view)
}
