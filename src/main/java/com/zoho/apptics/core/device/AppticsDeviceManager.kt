/*
 * Declares device operations: an init step, suspend lookups of the current record or one by row
 * id, a mutable current row id, and a retrying sync.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.network.AppticsResponse

internal interface AppticsDeviceManager {
    fun init()
    suspend fun getCurrentDeviceInfo(): AppticsDeviceInfo?
    suspend fun getDeviceInfoWithId(id: Int): AppticsDeviceInfo?
    var currentDeviceRowId: Int
    /**
     * deviceRowId defaults to 0, the current device.
     */
    suspend fun syncDeviceWithRetry(deviceRowId: Int = 0): AppticsResponse
}
