/*
 * Helpers shared by the tests. startStandIn serves on the port of the app's base URL at index 4.
 * waitUntil makes up to 250 rounds of 20 ms simulated plus 20 ms real time, about 5 s, then fails.
 */
package com.ys.callshow.musicdance

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.api.HostConfig
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.URL
import java.time.Duration

fun startStandIn() = StandInServer.start(URL(HostConfig.getBaseUrl(4)).port)

/** Runs the main looper, letting background work land, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("timed out", condition())
}

/** The texts of the shown TextViews under view, in layout order. */
fun texts(view: View): List<String> = when {
    // Hidden views and everything under them add no text.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
