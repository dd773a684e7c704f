package com.zoho.cardscanner.sync

import android.content.Context
import android.net.ConnectivityManager

/**
 * Connectivity check of the sync SDK: a push is tried only while the device has a connected network.
 */
internal object NetworkUtil {
    fun isConnected(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivity?.activeNetworkInfo?.isConnected == true
    }
}
