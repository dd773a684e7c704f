/*
 * Pairs a phone number with its type; either may be null.
 */
package com.zoho.cardscanner.sync.api.models

import com.google.gson.annotations.SerializedName

data class PhoneNumber(
    @SerializedName("number")
    val number: String?,
    @SerializedName("type")
    val type: String?
)
