package com.zoho.apptics.core.device

import com.zoho.apptics.core.network.AppticsResponse

internal interface AppticsDeviceManager {
    fun init()
    suspend fun getCurrentDeviceInfo(): AppticsDeviceInfo?
    suspend fun getDeviceInfoWithId(rowId: Int): AppticsDeviceInfo
    fun getCurrentDeviceRowId(): Int
    /**
     * currentRetryCount defaults to 0, so a plain call counts as the first attempt.
     */
    suspend fun syncDeviceWithRetry(currentRetryCount: Int = 0): AppticsResponse
}
