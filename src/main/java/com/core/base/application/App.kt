/*
 * Keeps the running application in a static reference and tracks whether initSdk has run.
 */
package com.core.base.application

import android.app.Application
import android.content.Context

/**
 * The application. initSdk() is a stand-in for the consent-gated start of the ad and analytics
 * SDKs, which are not rebuilt here: it only records that the start happened.
 */
class App : Application() {
    var sdkInitialized = false
        private set

    override fun onCreate() {
        super.onCreate()
        // getContext reads this lateinit field, so calling it before onCreate throws.
        instance = this
    }

    fun initSdk() {
        // The flag only ever turns on; no shown code turns it off.
        sdkInitialized = true
    }

    companion object {
        private lateinit var instance: App

        fun getContext(): Context = instance
    }
}
