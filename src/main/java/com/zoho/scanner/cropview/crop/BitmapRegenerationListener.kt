package com.zoho.scanner.cropview.crop

/** Told that the crop editor rebuilt its working bitmap. */
fun interface BitmapRegenerationListener {
    fun onBitmapRegenerated()
}
