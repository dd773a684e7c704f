package com.zoho.apptics.core.network

import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.user.AppticsUserInfo

internal interface AppticsAuthProtocol {
    /**
     * Syncs the device (and the user, when userRowId is not -1), gets a bearer token and runs the
     * request with it. userRowId defaults to -1: no user.
     */
    suspend fun makeNetworkRequestWithAuth(
        deviceRowId: Int,
        userRowId: Int = -1,
        networkRequest: suspend (AppticsNetwork, token: String, device: AppticsDeviceInfo, user: AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse

    /**
     * Variant of [makeNetworkRequestWithAuth] that uses pre-fetched values.
     */
    suspend fun makeRequestWithAuthUsingPreFetchedValues(
        deviceRowId: Int,
        userRowId: Int,
        networkRequest: suspend (AppticsNetwork, token: String, device: AppticsDeviceInfo, user: AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse
}
