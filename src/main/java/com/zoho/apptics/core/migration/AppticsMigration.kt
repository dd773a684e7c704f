package com.zoho.apptics.core.migration

/** Reads the device and user that the older SDK registered. */
interface AppticsMigration {
    suspend fun getCurrentUuidVsDeviceIdPair(): Pair<String, String>?
    suspend fun getUserIdAndTrackingState(): Triple<String?, String?, Int>?
    suspend fun delete()
}
