/*
 * Tests the splash screen's consent dialog and its delayed hand-off to MainActivity, using the
 * simulated clock of the main looper. idle() moves that clock on so delayed posts run. tearDown
 * puts the channel back and empties the link map, so a later test starts from the default channel
 * with no links.
 */
package com.ys.callshow.musicdance

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.TextView
import app.common.core.util.ConfigUtils
import app.network.api.AppApiClient
import app.util.AgreementPrefs
import com.core.base.application.App
import com.host.ui.activity.MainActivity
import com.ys.callshow.musicdance.ui.splash.SplashActivityZs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() = startStandIn()

    @After
    fun tearDown() {
        ConfigUtils.config["cpt_chl"] = "official"
        AppApiClient.links.clear()
    }

    private fun launch() = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()

    private fun privacyDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun firstLaunchAgreeSavesConsentStartsSdkAndOpensHomeAfterTwoSeconds() {
        val splash = launch()
        assertTrue(privacyDialog().isShowing)
        privacyDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idle(0) runs the work posted by the tap without moving the clock.
        idle(0)
        assertTrue(AgreementPrefs.getAgreementStatus())
        assertTrue((App.getContext() as App).sdkInitialized)
        // Nothing opens at 1900 ms, but something does by 2100 ms, which pins the delay between
        // the two.
        idle(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(200)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refuseClosesSplashAndOpensNothing() {
        val splash = launch()
        privacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Even after 3000 ms a refusal opens nothing and saves no consent.
        idle(3000)
        assertTrue(splash.isFinishing)
        assertFalse(AgreementPrefs.getAgreementStatus())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterLaunchSkipsDialogSwallowsBackAndOpensHome() {
        // Storing consent before launch is what skips the dialog.
        AgreementPrefs.setAgreementStatus(true)
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // Returning true means the back key was consumed, so the splash stays until the timer
        // fires.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        idle(2000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun linksComeFromServerAndDialogOpensThem() {
        launch()
        waitUntil { AppApiClient.links.size == 4 }
        val base = "https://h5.agreements.example/protocol-config/app/"
        assertEquals(base + "sdk-list.html", AppApiClient.links["sdk_list_agreement"])
        assertEquals(base + "detailed-list.html", AppApiClient.links["detailed_list_agreement"])
        val message = privacyDialog().findViewById<TextView>(android.R.id.message)
        val spans = (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)
        // The second clickable span in the dialog text is the one that opens the privacy page.
        spans[1].onClick(message)
        // The view is started through the application, so the application's shadow records it and
        // not the splash's.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(base + "privacy.html", opened.dataString)
    }

    @Test
    fun baiduChannelUsesFixedLinks() {
        // For this channel the four links are set without a fetch: they are asserted straight
        // after launch, with no waiting.
        ConfigUtils.config["cpt_chl"] = "baidu"
        launch()
        assertEquals(4, AppApiClient.links.size)
        assertEquals(
            "https://h5.agreements.example/protocol-config/app/d098754585c740558f2e6541faca7d07.html",
            AppApiClient.links["user_agreement"],
        )
    }
}
