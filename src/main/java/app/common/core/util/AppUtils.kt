/*
 * Reads the installed app's version name from the package manager.
 */
package app.common.core.util

import com.core.base.application.App

object AppUtils {
    fun getAppVersionName(): String? =
        App.getContext().packageManager.getPackageInfo(App.getContext().packageName, 0).versionName
}
