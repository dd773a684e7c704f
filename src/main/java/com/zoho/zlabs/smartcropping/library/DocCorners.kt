/*
 * Holds the four corner points of a document outline with value semantics. Two instances are equal
 * when every corner's PointF is equal. The hash folds the corners in that same order with
 * multiplier 31, and toString prints one corner per line.
 */
package com.zoho.zlabs.smartcropping.library

import android.graphics.PointF

class DocCorners(val topLeft: PointF, val topRight: PointF, val bottomRight: PointF, val bottomLeft: PointF) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocCorners) return false

        // Equality follows the current coordinates of each PointF, and these can still change
        // after construction.
        if (topLeft != other.topLeft) return false
        if (topRight != other.topRight) return false
        if (bottomRight != other.bottomRight) return false
        return bottomLeft == other.bottomLeft
    }

    override fun hashCode(): Int {
        var result = topLeft.hashCode()
        result = 31 * result + topRight.hashCode()
        result = 31 * result + bottomRight.hashCode()
        result = 31 * result + bottomLeft.hashCode()
        return result
    }

    override fun toString(): String {
        return "DocCorners: \n" +
                "topLeft: (${topLeft.x}, ${topLeft.y}) \n" +
                "topRight: (${topRight.x}, ${topRight.y}) \n" +
                "bottomRight: (${bottomRight.x}, ${bottomRight.y}) \n" +
                "bottomLeft: (${bottomLeft.x}, ${bottomLeft.y}) \n"
    }
}
