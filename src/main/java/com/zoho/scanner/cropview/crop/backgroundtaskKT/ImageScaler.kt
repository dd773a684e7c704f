/*
 * Resizes a source image for later processing and reports which path to use plus width and height
 * factors relating it to the original. Construction sizes an ImageSizeFilter from total device
 * RAM, and setImageSize can replace it. scaleImageForProcessing decodes the file, takes the
 * filter's last offered size, caches the resized bitmap and hands metadata to an
 * ImageScaleListener. If decoding fails, no size is offered or the filter call yields null, the
 * listener gets the original path with both factors 1.
 */
package com.zoho.scanner.cropview.crop.backgroundtaskKT

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zoho.scanner.cropview.crop.models.SourceImageMetaData
import com.zoho.scanner.cropview.utils.ImageUtils
import com.zoho.scanner.ratio.ImageSizeFilter
import com.zoho.scanner.ratio.ImageSizeFilterListener
import com.zoho.scanner.ratio.Size
import java.io.File
import java.util.ArrayList

class ImageScaler(val context: Context) {
    /**
     * Below 3.5 GiB checkRAM leaves scalingSize at this value, as it also does for 3.5 to 5.5 GiB.
     */
    private val DEFAULT_SIZE = 3f
    private var scalingSize = DEFAULT_SIZE
    private var imageSizeFilter: ImageSizeFilter? = null

    init {
        checkRAM()
    }

    // Picks the scaling size from the device's total RAM in GiB.
    private fun checkRAM() {
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        val totalMemory = memInfo.totalMem / 1073741824.0
        // Example: 6 GiB fails the 7.5 test and passes 5.5, giving 4f.
        if (totalMemory >= 7.5) {
            scalingSize = 5f
        } else if (totalMemory >= 5.5) {
            scalingSize = 4f
        } else if (totalMemory >= 3.5) {
            scalingSize = DEFAULT_SIZE
        }
        setImageSize(scalingSize)
    }

    /**
     * Builds a DEFAULT_SIZE filter only when neither checkRAM nor setImageSize has set one.
     */
    fun getImageSizeFilter(): ImageSizeFilter? {
        if (imageSizeFilter == null) {
            imageSizeFilter = ImageSizeFilter(DEFAULT_SIZE)
        }
        return imageSizeFilter
    }

    fun getSourceImageMetaDataWithoutProcessing(imagePath: String, callback: ImageScaleListener) {
        val metaData = SourceImageMetaData(
            sourceImagePath = imagePath,
            widthRatio = 1f,
            heightRatio = 1f
        )
        callback.onScalingCompleted(metaData)
    }

    fun scaleImageForProcessing(imagePath: String, callback: ImageScaleListener) {
        val sourceImagePath = imagePath
        // An undecodable file yields null and falls back to the unscaled metadata.
        var bitmap = BitmapFactory.decodeFile(sourceImagePath)
            ?: return getSourceImageMetaDataWithoutProcessing(imagePath, callback)
        // Kept because bitmap is reassigned to the scaled copy below.
        val width = bitmap.width
        val height = bitmap.height

        val imageSizeFilter = getImageSizeFilter()

        imageSizeFilter?.findRatios(bitmap.width, bitmap.height, object : ImageSizeFilterListener {
            override fun availableSizes(sizes: ArrayList<Size>) {
                var ratio: Size
                if (sizes.isNotEmpty()) {
                    ratio = sizes[sizes.size - 1]
                } else {
                    val metaData = SourceImageMetaData(
                        sourceImagePath = imagePath,
                        widthRatio = 1f,
                        heightRatio = 1f
                    )
                    callback.onScalingCompleted(metaData)
                    return
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, ratio.width, ratio.height, false)
                // Each factor is the larger side over the smaller, so it is at least 1 in either
                // direction: 4000 scaled to 1000 or 1000 scaled to 4000 both give 4.0.
                val widthRatio = if (width > bitmap.width) {
                    width.toFloat() / bitmap.width
                } else {
                    bitmap.width.toFloat() / width
                }

                val heightRatio = if (height > bitmap.height) {
                    height.toFloat() / bitmap.height
                } else {
                    bitmap.height.toFloat() / height
                }
                // The cache name is the source name before its first dot, so scan.page.jpg becomes
                // scan.
                val outputPath = File(sourceImagePath).name
                val saveImageToCache =
                    ImageUtils.saveImageToCache(context, bitmap, outputPath.split(".")[0])
                val metaData = SourceImageMetaData(
                    sourceImagePath = saveImageToCache,
                    widthRatio = widthRatio,
                    heightRatio = heightRatio
                )
                callback.onScalingCompleted(metaData)
            }

        }) ?: let {
            // Runs when the safe call yields null, either because there is no filter or because
            // findRatios returned null.
            val metaData = SourceImageMetaData(
                sourceImagePath = imagePath,
                widthRatio = 1f,
                heightRatio = 1f
            )
            callback.onScalingCompleted(metaData)
        }
    }

    interface ImageScaleListener {
        fun onScalingCompleted(metaData: SourceImageMetaData)
    }

    fun setImageSize(size: Float) {
        imageSizeFilter = ImageSizeFilter(size)
    }
}
