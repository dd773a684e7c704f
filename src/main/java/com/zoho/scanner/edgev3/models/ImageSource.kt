/*
 * Mutable record of an image's orientation, crop and view corner points, three ratios, two
 * lengths, polygon bounds, a perfect flag and an area.
 */
package com.zoho.scanner.edgev3.models

import com.zoho.scanner.model.PolygonBounds
import georegression.struct.point.Point2D_F64

/**
 * Both corner lists and polygonBounds default to null, and every number defaults to zero.
 */
data class ImageSource(
    var orientation: Int = 0,
    var cropCornerPoints: List<Point2D_F64>? = null,
    var viewCornerPoints: List<Point2D_F64>? = null,
    var resizeViewRatio: Float = 0.0f,
    var cropScaleRatio: Float = 0.0f,
    var cameraViewRatio: Float = 0.0f,
    var horizontalLength: Int = 0,
    var verticalLength: Int = 0,
    var polygonBounds: PolygonBounds? = null,
    var isPerfect: Boolean = false,
    var area: Float = 0.0f
)
