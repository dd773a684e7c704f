package com.zoho.apptics.core.sync

/** Sends everything stored; true when it is all sent. */
interface SyncManager {
    suspend fun doSync(): Boolean
}
