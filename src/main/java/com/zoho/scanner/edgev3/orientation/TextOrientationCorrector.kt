package com.zoho.scanner.edgev3.orientation

import android.graphics.Bitmap

/**
 * Turns a captured document upright before it is stored. No text-orientation model ships with
 * this build, so the picture is kept as the camera rotation left it.
 */
object TextOrientationCorrector {

    @JvmStatic
    fun correctOrientation(bitmap: Bitmap): Bitmap = bitmap

    @JvmStatic
    fun close() {
    }
}
