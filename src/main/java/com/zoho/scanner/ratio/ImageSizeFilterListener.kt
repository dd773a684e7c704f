package com.zoho.scanner.ratio

/** Given the picture sizes ImageSizeFilter found, from largest to smallest. */
interface ImageSizeFilterListener {
    fun availableSizes(sizes: ArrayList<Size>)
}
