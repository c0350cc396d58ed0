/*
 * Splits the host base's initView into two hooks.
 */
package com.app.main.ui.base

import android.os.Bundle

/** The same base as com.host.ui.activity.base.BaseActivity, with the view and data set up apart. */
abstract class BaseActivity : com.host.ui.activity.base.BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        // Views are set up before data, so initData can fill views that initView has already
        // found.
        initView()
        initData(savedInstanceState)
    }

    abstract fun initView()

    abstract fun initData(savedInstanceState: Bundle?)
}
