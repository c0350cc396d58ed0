/*
 * A delete-confirmation dialog built on BaseDialog, laid out from dialog_delete_bill. The sure
 * button calls the registered listener's delete callback and then dismisses, while cancel only
 * dismisses. The listener has to be registered before the user taps sure.
 */
package app.bill.dialog

import android.app.Activity
import android.widget.TextView
import app.base.BaseDialog
import com.ys.callshow.musicdance.R

class DeleteBillDialog(activity: Activity) : BaseDialog(activity) {

    private var onDeleteClickListence: OnDeleteClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete_bill
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Delete runs before dismiss, so the callback fires while the dialog is still showing,
            // and with no listener the tap just closes it.
            getOnDeleteClickListence()?.delete()
            dismiss()
        }
    }
    fun setOnDeleteClickListence(onDeleteClickListence: OnDeleteClickListener) {
        this.onDeleteClickListence = onDeleteClickListence
    }
    fun getOnDeleteClickListence(): OnDeleteClickListener? {
        return onDeleteClickListence
    }
    interface OnDeleteClickListener {
        fun delete()
    }
    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getBackgroundRes(): Int? {
        return null
    }

    override fun getAnimationRes(): Int? {
        return null
    }
}
