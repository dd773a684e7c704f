/*
 * Sends a non-null handshake response on to sendHandshakeId. A null response fails the callback
 * with iam_network_response_error, and does nothing if the callback is null.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal fun IAMOAuth2SDKImpl.generateHandShakeIdBlock(
    response: IAMNetworkResponse?,
    callBack: HandShakeHandler?
) {
    response?.let {
        sendHandshakeId(it, callBack)
    } ?: run {
        callBack?.onFailure(IAMErrorCodes.iam_network_response_error)
    }
}
