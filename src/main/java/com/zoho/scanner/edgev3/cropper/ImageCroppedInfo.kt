/*
 * Holds a crop's corner points together with the saved image path.
 */
package com.zoho.scanner.edgev3.cropper

import georegression.struct.point.Point2D_F64

data class ImageCroppedInfo(
    val cropPoints: ArrayList<Point2D_F64>,
    val savedPath: String
)
