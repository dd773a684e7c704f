/*
 * The top-level analytics request body, written with snake_case keys; EventsManager fills it with
 * fixed product and platform values and a list holding one event.
 */
package com.zoho.scanner.analytics.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AnalyticsPayload(
    @field:SerializedName("product") val product: String,
    @field:SerializedName("integrated_product") val integratedProduct: String,
    @field:SerializedName("platform") val platform: String,
    @field:SerializedName("sdk_version") val sdkVersion: String,
    @field:SerializedName("event_details") val eventDetails: List<AnalyticsEventDetail>
)
