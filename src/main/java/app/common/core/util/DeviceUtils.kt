/*
 * Reports the device maker as the system build states it.
 */
package app.common.core.util

import android.os.Build

object DeviceUtils {
    fun getManufacturer(): String = Build.MANUFACTURER
}
