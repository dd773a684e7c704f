package com.zoho.scanner.cropview.crop

/** Asked by the crop editor's background work whether its screen is still there to take results. */
interface LifecycleListener {
    fun isActivityAlive(): Boolean
}
