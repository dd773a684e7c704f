/*
 * Wraps a PushStatusUpdate under the JSON key zappspushstatus for Gson serialization.
 */
package com.zoho.accounts.zohoaccounts

import com.google.gson.annotations.SerializedName

internal data class PushVerifyRequest(
    @SerializedName("zappspushstatus")
    private val pushStatusUpdate: PushStatusUpdate
)
