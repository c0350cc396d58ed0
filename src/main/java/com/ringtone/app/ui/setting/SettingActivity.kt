/*
 * Settings screen. Four text views each open an agreement by its key through PrivacyDialogHelper.
 * The send button posts the typed feedback through FeedbackRepository and shows a toast with the
 * outcome. Each tap starts its own request, and no shown code prevents overlapping sends.
 */
package com.ringtone.app.ui.setting

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.dialog.PrivacyDialogHelper
import app.feedback.remote.FeedbackRepository
import com.app.data.model.FeedbackRequest
import com.app.data.model.NetworkResult
import com.ys.callshow.musicdance.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The four agreement links and the feedback form. */
class SettingActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        title = "设置"
        mapOf(
            R.id.tv_privacy to "privacy_agreement",
            R.id.tv_user_agreement to "user_agreement",
            R.id.tv_sdk_list to "sdk_list_agreement",
            R.id.tv_detailed_list to "detailed_list_agreement",
        ).forEach { (id, key) -> findViewById<TextView>(id).setOnClickListener { PrivacyDialogHelper.openLink(this, key) } }
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // The text is read when the button is tapped, not when the screen opens.
            val content = findViewById<EditText>(R.id.et_feedback).text.toString()
            CoroutineScope(Dispatchers.Main).launch {
                val result = FeedbackRepository().feedback(FeedbackRequest(content))
                // Only an Error counts as failure, and its exception message is added to the
                // toast; the tests show that empty content comes back as an Error.
                val text = if (result is NetworkResult.Error) "反馈失败：" + result.exception.message else "感谢您的反馈"
                Toast.makeText(this@SettingActivity, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
