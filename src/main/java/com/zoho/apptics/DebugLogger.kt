/*
 * Writes messages to Android's log under one fixed tag, but only while AppticsModule.showLogState
 * is true; otherwise both methods do nothing.
 */
package com.zoho.apptics

import android.util.Log
import com.zoho.apptics.core.AppticsModule

object DebugLogger {

    fun debug(message: String?, throwable: Throwable? = null) {
        if (AppticsModule.showLogState) {
            Log.d("Apptics Debug", message, throwable)
        }
    }

    fun error(message: String, throwable: Throwable? = null) {
        if (AppticsModule.showLogState) {
            Log.e("Apptics Debug", message, throwable)
        }
    }
}
