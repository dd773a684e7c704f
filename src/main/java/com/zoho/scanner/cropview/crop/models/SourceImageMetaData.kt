/*
 * Carries an image path with its width and height scale factors.
 */
package com.zoho.scanner.cropview.crop.models

data class SourceImageMetaData(
    var sourceImagePath: String? = null,
    var widthRatio: Float = 0f,
    var heightRatio: Float = 0f
)
