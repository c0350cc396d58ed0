/*
 * Shrinks oversized images on a background thread. You build it with loadFile or loadFiles,
 * optionally call setThreshold, then call compressFile or compressFiles with a listener. onStart
 * runs on the calling thread before the worker starts; onSuccess and onError run on the worker
 * thread.
 */
package compress.image.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable)
}

interface OnMultiCompressListener {
    fun onStart()

    fun onSuccess(list: List<File>?)

    fun onError(e: Throwable)
}

/**
 * Compresses images off the main thread: a file over the threshold is written again as a smaller
 * JPEG in the cache folder, a smaller one is handed on as it is. Listeners are called on that thread.
 */
class ImageCompressor private constructor(private val context: Context, private val files: List<File>) {
    /**
     * Size limit in KB; files at or below it are passed through unchanged.
     */
    private var thresholdKb = 100

    /**
     * Must be called before compressFile or compressFiles, since the worker reads the value once
     * it runs.
     */
    fun setThreshold(kb: Int) {
        thresholdKb = kb
    }

    fun compressFile(listener: OnCompressListener) {
        listener.onStart()
        Thread {
            try {
                // Only the first file is used, which matches the single-item list from loadFile.
                listener.onSuccess(compress(files[0]))
            } catch (e: Exception) {
                // The try also wraps onSuccess, so an exception thrown inside the listener's
                // onSuccess is passed to its onError.
                listener.onError(e)
            }
        }.start()
    }

    fun compressFiles(listener: OnMultiCompressListener) {
        listener.onStart()
        Thread {
            try {
                // Files are handled in order, and the first failure ends the batch with onError;
                // no partial list is delivered.
                listener.onSuccess(files.map { compress(it) })
            } catch (e: Exception) {
                listener.onError(e)
            }
        }.start()
    }

    private fun compress(file: File): File {
        // The threshold is converted to bytes as a Long to avoid Int overflow. With 100 KB, a 150
        // KB file (153600 bytes) exceeds 102400 and is recompressed.
        if (file.length() <= thresholdKb * 1024L) return file
        // A file over the limit that will not decode fails with IllegalArgumentException; a small
        // file is never decoded, so it passes through unchecked.
        val bitmap = BitmapFactory.decodeFile(file.path) ?: throw IllegalArgumentException("not an image: $file")
        // A nanoTime name gives each output its own file in the cache folder.
        val out = File(context.cacheDir, "compressed_${System.nanoTime()}.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return out
    }

    companion object {
        fun loadFile(context: Context, file: File) = ImageCompressor(context, listOf(file))

        /**
         * The list is copied, so later changes the caller makes to theirs do not affect the job.
         */
        fun loadFiles(context: Context, files: List<File>) = ImageCompressor(context, files.toList())
    }
}
