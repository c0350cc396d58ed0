/*
 * An alert dialog built entirely in its constructor, so callers only create it and show it.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Says that storage access is needed, with a way to the app's page in the system settings. */
class PermissionDialog(activity: Activity) : AlertDialog(activity) {
    init {
        setTitle("需要存储权限")
        setMessage("读取本地视频需要存储权限，请在设置中开启。")
        // Opens the system settings page for this app, named through the package: scheme URI.
        setButton(BUTTON_POSITIVE, "去设置") { _, _ ->
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
        // The empty handler still adds the button, and tapping any button dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "关闭") { _, _ -> }
    }
}
