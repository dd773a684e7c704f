/*
 * Gson model for an address in the recognition result. Every field is nullable, and zipCode is
 * read from the JSON key zip_code.
 */
package com.zoho.scanner.card.ai.model

import com.google.gson.annotations.SerializedName

data class AIAddress(
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("state")
    var state: String? = null,
    @SerializedName("street")
    var street: String? = null,
    @SerializedName("zip_code")
    var zipCode: String? = null
)
