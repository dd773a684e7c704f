/*
 * Top-level Gson model of the recognition reply. The JSON "data" object maps to responseData, and
 * absent fields stay null.
 */
package com.zoho.scanner.card.ai.model

import com.google.gson.annotations.SerializedName

data class AIResponse(
    @SerializedName("code")
    var code: Int? = null,
    @SerializedName("data")
    var responseData: AIResponseData? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("type")
    var type: String? = null
)
