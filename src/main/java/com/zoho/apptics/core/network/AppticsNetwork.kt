/*
 * Declares a suspending call that turns an AppticsRequest into an AppticsResponse.
 */
package com.zoho.apptics.core.network

interface AppticsNetwork {
    suspend fun callWith(
        isDebug : Boolean = false,
        request: AppticsRequest
    ) : AppticsResponse
}
