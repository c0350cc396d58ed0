/*
 * Dialogs for the compose flow: a progress notice that cannot be dismissed, a failure notice, and
 * a choice between two ages.
 */
package common.feature.picture.compose.api.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.RadioButton
import android.widget.RadioGroup

class LoadingDialog(activity: Activity) : AlertDialog(activity) {
    init {
        setMessage("正在合成，请稍候…")
        // Back and outside taps do nothing, so the caller must dismiss it when composing ends.
        setCancelable(false)
    }
}

class ComposeFailDialog(activity: Activity) : AlertDialog(activity) {
    init {
        setTitle("合成失败")
        setMessage("图像合成失败，请换一张照片或稍后重试。")
        // The empty handler still closes the dialog, since AlertDialog buttons dismiss after their
        // click.
        setButton(BUTTON_NEGATIVE, "关闭") { _, _ -> }
    }
}

/** Two ages to choose from: index 0 is 5, index 1 is 8. */
class AgeSelectDialog(activity: Activity) : AlertDialog(activity) {
    private val ages = intArrayOf(5, 8)
    private val group = RadioGroup(activity)
    private var listener: OnAgeSelectListener? = null

    init {
        setTitle("选择年龄")
        // Button ids are index + 1, giving 1 and 2, which keeps them clear of the -1 that
        // RadioGroup uses for no selection.
        ages.forEachIndexed { index, age -> group.addView(RadioButton(activity).apply { id = index + 1; text = "${age}岁" }) }
        setView(group)
        // Maps the checked id back to its age: id 2 gives ages[1], which is 8. This relies on one
        // button being checked, which setSelectedIndex arranges.
        setButton(BUTTON_POSITIVE, "确定") { _, _ -> listener?.onSelect(ages[group.checkedRadioButtonId - 1]) }
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> listener?.cancel() }
    }

    fun setOnAgeSelectListener(listener: OnAgeSelectListener) {
        this.listener = listener
    }

    /**
     * Uses the same index + 1 id scheme, so setSelectedIndex(0) checks the 5 button.
     */
    fun setSelectedIndex(index: Int) = group.check(index + 1)

    interface OnAgeSelectListener {
        fun cancel()

        fun onSelect(age: Int)
    }
}
