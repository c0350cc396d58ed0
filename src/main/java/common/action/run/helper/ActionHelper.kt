/*
 * Sends ordinary actions through the interstitial step and save actions through the reward step.
 */
package common.action.run.helper

import android.app.Activity
import app.util.loadAppReward
import app.util.loadInterstitial

/** Runs an action behind its ad step (AdUtils, where no ad SDK is loaded, runs it at once). */
object ActionHelper {
    fun runAction(activity: Activity, action: () -> Unit) = activity.loadInterstitial(action)

    fun runSaveAction(activity: Activity, action: () -> Unit) = activity.loadAppReward(action)
}
