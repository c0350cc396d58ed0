/*
 * File helpers for the compose flow: they read images into bytes, decode them, and save results as
 * PNG files.
 */
package common.util.general.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File

object ImageFileUtils {
    /**
     * A null path becomes an empty path instead of throwing.
     */
    fun getFileByPath(path: String?) = File(path.orEmpty())

    /**
     * A null path throws at the !!.
     */
    fun fileToBytes(path: String?): ByteArray = File(path!!).readBytes()

    /**
     * Returns null when the bytes do not decode as an image.
     */
    fun bytesToBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Writes the bitmap as a PNG into the app's pictures folder and returns its path. */
    fun saveBitmap(bitmap: Bitmap, context: Context): String? {
        // The millisecond timestamp in the name keeps each save from overwriting the last one.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "compose_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
