/*
 * Shows short toasts through the application context, so no activity is needed.
 */
package common.util.general.tools

import android.widget.Toast
import com.core.base.application.App

object ToastUtils {
    fun show(text: String) = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show()
}
