/*
 * Builds the consent prompt shown before use: a message with two tappable agreement titles, plus
 * agree and refuse buttons that report to a PrivacyCallback. Each title is a clickable span that
 * looks up its URL in AppApiClient.links at tap time, so a link stored after the dialog opens
 * still works.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.dialog.callback.PrivacyCallback
import app.network.api.AppApiClient

object PrivacyDialogHelper {
    /** Shows the consent dialog; only its two buttons close it. */
    fun show(context: Context, callback: PrivacyCallback): AlertDialog {
        val text = SpannableStringBuilder("感谢使用！请阅读")
        appendLink(text, "《用户协议》", "user_agreement")
        text.append("和")
        appendLink(text, "《隐私政策》", "privacy_agreement")
        text.append("，同意后即可开始使用。")
        val dialog = AlertDialog.Builder(context)
            .setTitle("用户协议与隐私政策")
            .setMessage(text)
            .setPositiveButton("同意") { _, _ -> callback.onAgree() }
            .setNegativeButton("不同意") { _, _ -> callback.onRefuse() }
            .setCancelable(false)
            .show()
        // Spans react to taps only when the message view has a link movement method. That view
        // exists only after show(), so this step must follow it.
        dialog.findViewById<TextView>(android.R.id.message).movementMethod = LinkMovementMethod.getInstance()
        return dialog
    }

    /** Opens the agreement link stored under key, once the splash has stored it. */
    fun openLink(context: Context, key: String) {
        // A key with no stored URL does nothing.
        AppApiClient.links[key]?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    private fun appendLink(text: SpannableStringBuilder, label: String, key: String) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the label, such as 和, out of the
        // clickable range.
        text.append(label, object : ClickableSpan() {
            override fun onClick(widget: View) = openLink(widget.context, key)
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
