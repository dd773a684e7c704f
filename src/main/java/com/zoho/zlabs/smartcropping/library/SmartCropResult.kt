/*
 * Pairs the optional corners with the detection flag and compares, hashes and prints both; corners
 * are null whenever all model confidences fall below the cutoff.
 */
package com.zoho.zlabs.smartcropping.library

class SmartCropResult(val documentCorners: DocCorners?, val isCornerDetected: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SmartCropResult) return false

        if (documentCorners != other.documentCorners) return false

        return isCornerDetected == other.isCornerDetected
    }

    override fun hashCode(): Int {
        // Null corners hash as 0.
        var result = documentCorners?.hashCode() ?: 0
        result = 31 * result + isCornerDetected.hashCode()
        return result
    }

    override fun toString(): String {
        return "SmartCropResult(documentCorners=$documentCorners, isCornerDetected=$isCornerDetected)"
    }
}
