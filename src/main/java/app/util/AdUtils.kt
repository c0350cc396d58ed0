/*
 * Android helpers for colors, permission checks, typed click listeners and theme attribute lookup,
 * plus Activity ad-loading extensions that invoke their callbacks at once; the functions share no
 * state.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.core.base.application.App

fun View.color(@ColorRes id: Int) = context.color(id)

fun Context.color(@ColorRes id: Int) = ContextCompat.getColor(this, id)

/**
 * Below API 23 it returns true without checking; otherwise it checks the permission against
 * App.getContext().
 */
fun hasPermission(permission: String) =
	Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED

/**
 * Returns false at the first missing permission; an empty argument list yields true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
	permissions.forEach { permission ->
		if (!hasPermission(permission)) {
			return false
		}
	}
	return true
}

/**
 * The clicked view is cast back to T, so blk receives the receiver with its own type.
 */
inline fun <T : View> T.click(crossinline blk: (T) -> Unit) {
	setOnClickListener(object : View.OnClickListener{
		override fun onClick(v: View?) {
			blk(v as T)
		}
	})
}

/**
 * Resolves attrId in theme into this TypedValue, following references, then returns the
 * TypedValue's own resourceId property.
 */
fun TypedValue.resourceId(@AttrRes attrId: Int, theme: Resources.Theme): Int {
	theme.resolveAttribute(attrId, this, true)
	return resourceId
}

// No ad is loaded by the functions below; each runs its callback right away.
fun Activity.loadNative(viewGroup: ViewGroup, fail: (()-> Unit)? = null) {
	fail?.let { it() }
}

fun Activity.loadGGVideo(callback: (() ->Unit)?) {
	callback?.let { it() }
}


fun Activity.loadInterstitial(callback: (() ->Unit)?) {
	callback?.let { it() }
}

fun Activity.loadFull(callback: (() ->Unit)?) {
	callback?.let { it() }
}

fun Activity.loadAppReward(callback: (() ->Unit)?) {
	callback?.let { it() }
}
