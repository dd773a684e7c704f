/*
 * Synchronously posts params and headers to the JWT token URL derived from the user's accounts
 * base URL, and returns the response.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import java.util.HashMap

internal fun IAMOAuth2SDKImpl.fetchJwtResponse(zohoUser: UserData, params:HashMap<String,String>, headers:HashMap<String,String>): IAMNetworkResponse {
    // If the NetworkingUtil instance or the post result is null, this throws NullPointerException.
    return NetworkingUtil.getInstance(mContext)
        ?.post(URLUtils.getJwtTokenUrl(zohoUser.accountsBaseURL), params, headers)!!
}
