/*
 * Finds the four corners of a document in a bitmap with the ImageEnhancement library and returns
 * them as pixel coordinates, ordered top-left, top-right, bottom-right, bottom-left. A single
 * enhancer is shared through the companion object. The library instance is fetched on first
 * detection and reused afterwards. detectEdges falls back to the whole-image rectangle when no
 * corners come back, while detectEdgesWithoutFullCorners returns null instead.
 */
package com.zoho.scanner.zlabs

import android.content.Context
import android.graphics.Bitmap
import com.zoho.zlabs.imageenhancement.library.ImageEnhancement
import com.zoho.zlabs.smartcropping.library.DocCorners
import com.zoho.zlabs.smartcropping.library.SmartCropResult

/**
 * The constructor is private, so instances come only from getInstance.
 */
class ZLabsImageEnhancer private constructor(private val mContext: Context) {

    private var imageEnhancement: ImageEnhancement? = null

    /**
     * The first access calls ImageEnhancement.getInstance and stores the result, so later reads
     * reuse that stored object.
     */
    private val imageEnhancementInstance: ImageEnhancement
        get() = imageEnhancement ?: ImageEnhancement.getInstance(mContext).also { imageEnhancement = it }

    // Corners of the whole image, clockwise from the top-left.
    private fun getFullCorners(width: Float, height: Float):ArrayList<Pair<Float,Float>>{
        val cornersList = ArrayList<Pair<Float, Float>>()
        cornersList.add(Pair(0f, 0f))
        cornersList.add(Pair(width, 0f))
        cornersList.add(Pair(width, height))
        cornersList.add(Pair(0f, height))
        return cornersList
    }

    /**
     * For a 1000x800 bitmap, a detected top-left of (0.1, 0.2) becomes (100, 160). If
     * isCornerDetected is false or documentCorners is null, the result is (0,0), (1000,0),
     * (1000,800), (0,800).
     */
    fun detectEdges(bitmap: Bitmap): ArrayList<Pair<Float, Float>> {
        val smartCropResult: SmartCropResult =
            imageEnhancementInstance.getCorners(bitmap)
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()

        if (smartCropResult.isCornerDetected) {
            val documentCorners: DocCorners? = smartCropResult.documentCorners
            if (documentCorners != null) {
                // Detected corners are relative, so scale them to the bitmap size.
                val cornersList = ArrayList<Pair<Float, Float>>()
                cornersList.add(Pair(documentCorners.topLeft.x * width, documentCorners.topLeft.y * height))
                cornersList.add(Pair(documentCorners.topRight.x * width, documentCorners.topRight.y * height))
                cornersList.add(Pair(documentCorners.bottomRight.x * width, documentCorners.bottomRight.y * height))
                cornersList.add(Pair(documentCorners.bottomLeft.x * width, documentCorners.bottomLeft.y * height))
                return cornersList
            }
        }
        return getFullCorners(width, height)
    }

    /**
     * Uses the same scaling as detectEdges, but a caller must handle null when no document is
     * found.
     */
    fun detectEdgesWithoutFullCorners(bitmap: Bitmap): ArrayList<Pair<Float, Float>>? {
        val smartCropResult: SmartCropResult =
            imageEnhancementInstance.getCorners(bitmap)
        if (smartCropResult.isCornerDetected) {
            val width = bitmap.width.toFloat()
            val height = bitmap.height.toFloat()
            val documentCorners: DocCorners? = smartCropResult.documentCorners
            if (documentCorners != null) {
                val cornersList = ArrayList<Pair<Float, Float>>()
                cornersList.add(Pair(documentCorners.topLeft.x * width, documentCorners.topLeft.y * height))
                cornersList.add(Pair(documentCorners.topRight.x * width, documentCorners.topRight.y * height))
                cornersList.add(Pair(documentCorners.bottomRight.x * width, documentCorners.bottomRight.y * height))
                cornersList.add(Pair(documentCorners.bottomLeft.x * width, documentCorners.bottomLeft.y * height))
                return cornersList
            }
        }

        return null
    }

    companion object {
        private var _instance: ZLabsImageEnhancer? = null
        /**
         * Only the context from the first call is kept. Context arguments passed on later calls
         * are ignored.
         */
        fun getInstance(context: Context): ZLabsImageEnhancer {
            var enhancer = _instance
            if (enhancer == null) {
                enhancer = ZLabsImageEnhancer(context)
                _instance = enhancer
            }
            return enhancer
        }
    }
}
