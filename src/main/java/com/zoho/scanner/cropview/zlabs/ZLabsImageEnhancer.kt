/*
 * Wraps the image-enhancement library for corner detection, enhancement and shadow removal. The
 * companion keeps one instance, which fetches the library object lazily and reuses it until
 * close() releases and clears it. Corner detection is layered: detectNormalizedCorners reads the
 * four detected corners, detectEdgesWithoutFullCorners multiplies them by the bitmap size, and
 * detectEdges substitutes the full image frame so it never returns null. tightenCorners can then
 * pull any corner list inwards.
 */
package com.zoho.scanner.cropview.zlabs

import android.content.Context
import android.graphics.Bitmap
import com.zoho.zlog.Log
import com.zoho.zlabs.imageenhancement.library.ImageEnhancement

class ZLabsImageEnhancer private constructor(val mContext: Context) {
    companion object {
        private var instance: ZLabsImageEnhancer? = null
        /**
         * Returns the first instance made, and later context arguments are ignored.
         */
        fun getInstance(context: Context): ZLabsImageEnhancer {
            if (instance != null) {
                return instance!!
            }
            instance = ZLabsImageEnhancer(context)
            return instance!!
        }

        const val DEFAULT_TIGHTEN_FACTOR = 0.02f
    }

    private var imageEnhancement: ImageEnhancement? = null

    private fun clearImageEnhancement() {
        imageEnhancement = null
    }

    /**
     * Uses the same top-left, top-right, bottom-right, bottom-left order as
     * detectNormalizedCorners.
     */
    private fun getFullCorners(width: Float, height: Float): ArrayList<Pair<Float, Float>> {
        val fullCorners = ArrayList<Pair<Float, Float>>()
        fullCorners.add(Pair(0f, 0f))
        fullCorners.add(Pair(width, 0f))
        fullCorners.add(Pair(width, height))
        fullCorners.add(Pair(0f, height))
        return fullCorners
    }

    private fun getImageEnhancement(): ImageEnhancement {
        if (imageEnhancement != null) {
            return imageEnhancement!!
        }
        imageEnhancement = ImageEnhancement.getInstance(mContext)
        return imageEnhancement!!
    }

    /**
     * Fetches first, so closing with nothing cached creates an object just to close it; clearing
     * makes the next use call ImageEnhancement.getInstance again.
     */
    fun close() {
        val instance = getImageEnhancement()
        instance.close()
        clearImageEnhancement()
    }

    fun detectEdges(bitmap: Bitmap): ArrayList<Pair<Float, Float>> {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        // Both no detection and any exception yield the full frame, so four points always come
        // back.
        return try {
            val corners = detectEdgesWithoutFullCorners(bitmap)
            if (corners == null) {
                getFullCorners(width, height)
            } else {
                corners
            }
        } catch (e: Exception) {
            Log.e("ZLabsImageEnhancer", "detectEdges failed: ${e.message}", e)
            getFullCorners(width, height)
        }
    }

    fun detectEdgesWithoutFullCorners(bitmap: Bitmap): ArrayList<Pair<Float, Float>>? {
        val normalizedCorners = detectNormalizedCorners(bitmap) ?: return null
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        // Example: (0.1, 0.2) on a 1000x800 bitmap becomes (100, 160).
        return ArrayList(normalizedCorners.map { (x, y) ->
            Pair(x * width, y * height)
        })
    }

    fun detectNormalizedCorners(bitmap: Bitmap): ArrayList<Pair<Float, Float>>? {
        return try {
            val detectedCorners = getImageEnhancement().getCorners(bitmap)
            // This return exits the function with null, not only the try expression.
            if (!detectedCorners.isCornerDetected) {
                return null
            }
            val documentCorners = detectedCorners.documentCorners
            if (documentCorners != null) {
                arrayListOf(
                    Pair(
                        documentCorners.topLeft.x,
                        documentCorners.topLeft.y
                    ),
                    Pair(
                        documentCorners.topRight.x,
                        documentCorners.topRight.y
                    ),
                    Pair(
                        documentCorners.bottomRight.x,
                        documentCorners.bottomRight.y
                    ),
                    Pair(
                        documentCorners.bottomLeft.x,
                        documentCorners.bottomLeft.y
                    )
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("ZLabsImageEnhancer", "detectNormalizedCorners failed: ${e.message}", e)
            null
        }
    }

    /**
     * Unlike the corner methods, this and removeShadowFromImage catch nothing, so library
     * exceptions reach the caller.
     */
    fun enhancedImage(bitmap: Bitmap): Bitmap? {
        return getImageEnhancement().enhanceImage(bitmap)
    }

    fun removeShadowFromImage(bitmap: Bitmap): Bitmap? {
        return getImageEnhancement().removeShadow(bitmap)
    }

    // Moves each corner towards the centroid by the given fraction.
    fun tightenCorners(
        corners: ArrayList<Pair<Float, Float>>,
        factor: Float = DEFAULT_TIGHTEN_FACTOR
    ): ArrayList<Pair<Float, Float>> {
        // Returns the same list object, not a copy, when skipping.
        if (corners.size < 4 || factor <= 0f) return corners

        // The centroid is a plain average over all points, so longer lists work too.
        val centerX = corners.map { it.first }.sum() / corners.size
        val centerY = corners.map { it.second }.sum() / corners.size

        // Example: the square (0,0),(100,0),(100,100),(0,100) has centroid (50,50), and factor
        // 0.02 gives (1,1),(99,1),(99,99),(1,99).
        return ArrayList(corners.map { (x, y) ->
            Pair(
                x + (centerX - x) * factor,
                y + (centerY - y) * factor
            )
        })
    }
}
