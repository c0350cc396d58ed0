/*
 * Template activity that fixes the setup order of every subclass.
 */
package com.host.ui.activity.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** Sets the content from getLayoutId(), then runs onAfterLayout() and initView(). */
abstract class BaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLayoutId runs inside onCreate before either hook, so it cannot depend on state that
        // onAfterLayout or initView sets up.
        setContentView(getLayoutId())
        onAfterLayout()
        initView(savedInstanceState)
    }

    abstract fun getLayoutId(): Int

    open fun onAfterLayout() {
    }

    abstract fun initView(savedInstanceState: Bundle?)
}
