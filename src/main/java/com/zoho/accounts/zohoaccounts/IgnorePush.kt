/*
 * Gson model whose private fields serialize under the keys session_token, push_type and unique_id;
 * the session token may be null.
 */
package com.zoho.accounts.zohoaccounts

import com.google.gson.annotations.SerializedName

internal data class IgnorePush(
    @SerializedName("session_token")
    private var SessionToken: String?,
    @SerializedName("push_type")
    private var pushType: String,
    @SerializedName("unique_id")
    private var uniqueId: Int)
