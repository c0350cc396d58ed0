/*
 * Wraps android.util.Base64: it encodes without line breaks and decodes with default flags.
 */
package common.util.general.tools

import android.util.Base64

object Base64Utils {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(text: String?): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
