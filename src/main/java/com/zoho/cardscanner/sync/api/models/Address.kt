/*
 * Structured postal address nested in the business card response. Each part maps to a JSON key
 * through SerializedName and may be null.
 */
package com.zoho.cardscanner.sync.api.models

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("city")
    val city: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("street")
    val street: String?,
    @SerializedName("zip_code")
    val zipCode: String?
)
