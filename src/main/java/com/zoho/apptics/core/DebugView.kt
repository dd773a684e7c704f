package com.zoho.apptics.core

/** Periodic flush while the debug view is on. */
interface DebugView {
    fun launchSyncTimer()
    fun cancelTimer()
}
