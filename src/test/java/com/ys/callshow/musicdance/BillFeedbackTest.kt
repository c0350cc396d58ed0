/*
 * Robolectric tests for the delete dialog, feedback submit and status update, error results, phone
 * area and config lookups, and the permission check. The feedback and API tests call the server
 * that startStandIn() prepares before each test. ConfigUtils.config is shared mutable state, so a
 * test that changes a host must put it back.
 */
package com.ys.callshow.musicdance

import android.Manifest
import android.app.Activity
import android.view.View
import app.bill.dialog.DeleteBillDialog
import app.common.core.util.ConfigUtils
import app.feedback.remote.FeedbackRepository
import app.network.api.AppApiClient
import app.util.hasPermissions
import com.app.data.model.FeedbackRequest
import com.app.data.model.NetworkResult
import com.app.data.model.UpdateStatusRequest
import com.feature.api.bean.ConfigInfoBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillFeedbackTest {
    private val repository = FeedbackRepository()

    @Before
    fun setUp() = startStandIn()

    /**
     * Casts to Error, so a Success result fails the test with a ClassCastException.
     */
    private fun message(result: NetworkResult<*>) = (result as NetworkResult.Error).exception.message

    @Test
    fun deleteBillDialogRunsListenerOnConfirmOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var deleted = 0
        val dialog = DeleteBillDialog(activity)
        dialog.setOnDeleteClickListence(object : DeleteBillDialog.OnDeleteClickListener {
            override fun delete() {
                deleted++
            }
        })
        dialog.show()
        // Confirms the dialog dims what is behind it to 0.8.
        assertEquals(0.8f, dialog.window!!.attributes.dimAmount)
        // Cancel closes the dialog without calling the listener; confirm calls it exactly once and
        // also closes it.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(0, deleted)
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(1, deleted)
        assertFalse(dialog.isShowing)
        val bare = DeleteBillDialog(activity).apply { show() }
        // A dialog with no listener set must still close on confirm without throwing.
        bare.findViewById<View>(R.id.tv_sure).performClick()
        assertFalse(bare.isShowing)
    }

    @Test
    fun feedbackAndItsStatus() = runBlocking {
        val sent = repository.feedback(FeedbackRequest("铃声很好听"))
        // A successful submit yields the new feedback's id, which the status update uses next.
        val id = (sent as NetworkResult.Success).data!!
        val updated = repository.getUpdateStatu(UpdateStatusRequest(id, 1))
        assertEquals(1, (updated as NetworkResult.Success).data!!.status)
        // The expected texts show the repository adding its own prefix to the server's message for
        // both calls.
        assertEquals("Failed to get feedback反馈内容不能为空", message(repository.feedback(FeedbackRequest(""))))
        assertEquals("Failed to 反馈不存在", message(repository.getUpdateStatu(UpdateStatusRequest("no-such-id", 1))))
    }

    @Test
    fun unreachableServerIsAnError() = runBlocking {
        // Points host_2 at a local address where no server is expected, so the call fails at the
        // connection; the repository must return an Error rather than throw.
        ConfigUtils.config["host_2"] = "http://127.0.0.1:9/"
        try {
            assertTrue(repository.feedback(FeedbackRequest("你好")) is NetworkResult.Error)
        } finally {
            // The finally block runs even when the assert fails; host_2 is restored from host_4's
            // value.
            ConfigUtils.config["host_2"] = ConfigUtils.config["host_4"]
        }
    }

    @Test
    fun phoneAreaAndConfigValues() = runBlocking {
        val service = AppApiClient(2).getService()
        assertEquals("北京 联通", service.getPhoneArea(mapOf("phone" to "13012345678")).area)
        val configs = service.getConfigInfoList(ConfigInfoBody(listOf("service_phone", "unknown")))
        // Keys the server does not know are left out of the returned map, not mapped to null.
        assertEquals(mapOf("service_phone" to "400-000-0000"), configs.data!!.values)
    }

    @Test
    fun hasPermissionsNeedsEveryOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertTrue(hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE))
        // Granting one of two permissions gives false, so hasPermissions needs every listed
        // permission.
        assertFalse(hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
    }
}
