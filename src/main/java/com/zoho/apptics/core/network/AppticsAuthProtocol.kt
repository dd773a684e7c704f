package com.zoho.apptics.core.network

import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.user.AppticsUserInfo

internal interface AppticsAuthProtocol {
    /**
     * apiVersion defaults to -1 here. The pre-fetched variant requires callers to pass it
     * explicitly.
     */
    suspend fun makeNetworkRequestWithAuth(
        orgId: Int,
        apiVersion: Int = -1,
        block: suspend (appticsNetwork: AppticsNetwork, appId: String, appticsDeviceInfo: AppticsDeviceInfo, appticsUserInfo: AppticsUserInfo) -> AppticsResponse
    ): AppticsResponse

    /**
     * Variant of [makeNetworkRequestWithAuth] that uses pre-fetched values.
     */
    suspend fun makeRequestWithAuthUsingPreFetchedValues(
        orgId: Int,
        apiVersion: Int,
        block: suspend (appticsNetwork: AppticsNetwork, appId: String, appticsDeviceInfo: AppticsDeviceInfo, appticsUserInfo: AppticsUserInfo) -> AppticsResponse
    ): AppticsResponse
}
