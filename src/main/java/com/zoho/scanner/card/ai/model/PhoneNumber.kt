/*
 * Pairs a phone number string with its type, and Gson leaves absent keys null.
 */
package com.zoho.scanner.card.ai.model

import com.google.gson.annotations.SerializedName

data class PhoneNumber(

    @SerializedName("number")
    var number: String? = null,

    @SerializedName("type")
    var type: String? = null
)
