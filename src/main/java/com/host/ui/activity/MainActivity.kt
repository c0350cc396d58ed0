/*
 * Launcher screen that places HomeFragment directly in the window's content area.
 */
package com.host.ui.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.ui.home.HomeFragment

/** Hosts the home fragment. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment it had, so adding here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commit()
        }
    }
}
