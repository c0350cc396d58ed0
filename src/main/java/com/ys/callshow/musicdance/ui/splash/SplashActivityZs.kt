/*
 * Splash screen that gates entry on privacy consent. initView first stores the agreement links,
 * either fixed URLs for one channel or links fetched in the background, then checks the saved
 * consent flag. If consent is already stored it schedules the launch at once; otherwise the
 * privacy dialog decides whether to schedule it or close the screen. The scheduled runnable opens
 * MainActivity after 2000 ms and finishes the splash, and onDestroy removes any launch still
 * pending.
 */
package com.ys.callshow.musicdance.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import app.dialog.PrivacyDialogHelper
import app.dialog.callback.PrivacyCallback
import app.util.AgreementPrefs
import app.network.api.AppApiClient
import app.util.ChannelUtil
import com.core.base.application.App
import com.host.ui.activity.MainActivity
import com.host.ui.activity.base.BaseActivity
import com.ys.callshow.musicdance.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Mostra o diálogo de privacidade se ainda não foi aceito, carrega os links de
 * acordo e, após 2s, abre a MainActivity.
 */
class SplashActivityZs : BaseActivity() {

    private var pendingResult: Int = 0
    private val handler = Handler()

    /**
     * Held in a field so the same instance that is posted can later be removed in onDestroy.
     */
    private val delayedLaunch = Runnable { startMainActivity(pendingResult) }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back presses are consumed, so the user cannot leave during the delay or the dialog;
        // other keys go to the base class.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onAfterLayout() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Called before the consent check; for channels that fetch their links, the fetch runs
        // asynchronously, so the links may not be stored yet when the dialog opens.
        loadAgreementLinks()

        if (AgreementPrefs.getAgreementStatus()) {
            scheduleLaunch()
        } else {
            PrivacyDialogHelper.show(this, object : PrivacyCallback {
                override fun onAgree() {
                    // Consent is saved before the SDK starts, so later launches skip the dialog
                    // and go straight to scheduleLaunch.
                    AgreementPrefs.setAgreementStatus(true)
                    (App.getContext() as App).initSdk()
                    scheduleLaunch()
                }

                override fun onRefuse() {
                    // Closes the screen without starting MainActivity; consent stays unset, so the
                    // dialog shows again on the next launch.
                    finish()
                }
            })
        }
    }

    fun scheduleLaunch() {
        handler.postDelayed(delayedLaunch, 2000)
    }

    override fun onDestroy() {
        // A recreated splash posts its own launch, so this one must not fire.
        handler.removeCallbacks(delayedLaunch)
        super.onDestroy()
    }

    /**
     * Carrega os links dos acordos. Pro canal baidu, usa URLs fixas;
     * nos demais, busca os links via API.
     */
    private fun loadAgreementLinks() {
        if (ChannelUtil.getChannel(this) == "baidu") {
            AppApiClient.putLink(
                "privacy_agreement",
                "https://h5.agreements.example/protocol-config/app/54bd46178c0f4a65abebf58e9b05688e.html"
            )
            AppApiClient.putLink(
                "user_agreement",
                "https://h5.agreements.example/protocol-config/app/d098754585c740558f2e6541faca7d07.html"
            )
            AppApiClient.putLink(
                "sdk_list_agreement",
                "https://h5.agreements.example/protocol-config/app/422d7ea39afe448898c771c2d5652ef5.html"
            )
            AppApiClient.putLink(
                "detailed_list_agreement",
                "https://h5.agreements.example/protocol-config/app/30e43258fc7541edb9b37721a28d9364.html"
            )
            // Returning here skips the network fetch, so the fixed links are never overwritten.
            return
        }

        // Runs on the IO dispatcher in a scope not tied to the activity, so it can finish after
        // the splash is gone.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = AppApiClient(2).getService()
                val response = service.getProtocolConfig()
                // Links are stored only for code 200 with non-null data; otherwise the earlier
                // values stay.
                if (response.code == 200 && response.data != null) {
                    response.data.forEach { item ->
                        if (item?.protocolType == 1) {
                            AppApiClient.putLink("privacy_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 2) {
                            AppApiClient.putLink("user_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 7) {
                            AppApiClient.putLink("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 8) {
                            AppApiClient.putLink("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // Erros são ignorados.
            }
        }
    }

    private fun startMainActivity(result: Int) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP reuses an existing MainActivity in the task and clears the activities above
        // it, and finish removes the splash from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }
}
