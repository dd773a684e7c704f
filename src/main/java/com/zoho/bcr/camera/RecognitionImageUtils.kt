/*
 * Decodes image files into bitmaps of bounded size, and saves or copies images to disk, with the
 * save and copy steps reporting any failure as false.
 */
package com.zoho.bcr.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.FileOutputStream

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

object RecognitionImageUtils {

    fun decodeSampledBitmap(path: String, maxDimension: Int = 1080): Bitmap? {
        if (path.isEmpty()) return null
        // The first pass reads only the dimensions; non-positive sizes mean the file could not be
        // decoded, so null is returned before any pixels are loaded.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null

        val decodeOptions = BitmapFactory.Options()
        decodeOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxDimension)
        decodeOptions.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, decodeOptions)
    }

    /**
     * Runs the same two-pass decode with a larger 2048 limit, which keeps more detail for text
     * recognition.
     */
    fun decodeForOcr(path: String): Bitmap? = decodeSampledBitmap(path, 2048)

    fun saveJpeg(bitmap: Bitmap?, path: String): Boolean {
        // A null bitmap, a recycled bitmap or an empty path returns false without touching the
        // file system.
        if (bitmap == null || path.isEmpty() || bitmap.isRecycled) return false
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            // use closes the stream even if compress throws; the JPEG quality is 92.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)
            }
            true
        } catch (_: Exception) {
            false
        }
    }

    fun copyImageFile(sourcePath: String, destPath: String): Boolean {
        return try {
            val dest = File(destPath)
            dest.parentFile?.mkdirs()
            // overwrite = true replaces an existing destination; a missing source throws, which
            // yields false.
            File(sourcePath).copyTo(dest, overwrite = true)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun calculateInSampleSize(width: Int, height: Int, maxDimension: Int): Int {
        val largest = maxOf(width, height)
        if (largest <= maxDimension) return 1
        // The ratio is rounded, not floored: with a limit of 1080, a 4000 side gives 3.70, which
        // becomes 4, while a 1500 side gives 1.39, which becomes 1, so the decoded image can still
        // exceed the limit.
        return (largest.toFloat() / maxDimension).roundToInt().coerceAtLeast(1)
    }
}
