/*
 * Base for dialogs whose subclasses supply the layout and the window's look through abstract
 * getters. onCreate asks for them before initViews runs, so views from the layout already exist.
 */
package app.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

/** Sets its content from getLayoutId(), styles its window, then calls initViews(). */
abstract class BaseDialog(activity: Activity) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setDimAmount(getDimAmount())
        // A null resource leaves the window's default in place, and the same holds for animations
        // below.
        getBackgroundRes()?.let { window?.setBackgroundDrawableResource(it) }
        getAnimationRes()?.let { window?.setWindowAnimations(it) }
        initViews()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun getDimAmount(): Float

    abstract fun getBackgroundRes(): Int?

    abstract fun getAnimationRes(): Int?
}
