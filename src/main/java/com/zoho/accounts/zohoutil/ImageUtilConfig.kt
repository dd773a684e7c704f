/*
 * Holds mutable Coil image settings shared through one companion instance.
 */
package com.zoho.accounts.zohoutil

import android.graphics.Bitmap
import coil.request.CachePolicy
import coil.transform.CircleCropTransformation

class ImageUtilConfig  {
    lateinit var image : Bitmap
    var memoryCachePolicy = CachePolicy.ENABLED
    /**
     * Takes memoryCachePolicy's value at construction; later changes don't carry over.
     */
    var diskCachePolicy = memoryCachePolicy
    var networkCachePolicy = diskCachePolicy
    var imageCoordinates = HashMap<String,Int>()

    // transformations
    val circularImage
        get() = CircleCropTransformation()

    companion object {
        val instance = ImageUtilConfig()
    }
}
