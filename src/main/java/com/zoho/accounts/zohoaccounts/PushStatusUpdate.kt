/*
 * Gson body carrying an integer status and a type string under the keys status and type.
 */
package com.zoho.accounts.zohoaccounts

import com.google.gson.annotations.SerializedName

internal data class PushStatusUpdate(
    @SerializedName("status")
    private val status: Int,
    @SerializedName("type")
    private val type: String)
