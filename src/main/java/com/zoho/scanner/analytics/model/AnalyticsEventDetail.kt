/*
 * Holds one analytics event in the form Gson writes it, with snake_case keys; eventTime is epoch
 * milliseconds and properties carries an already-serialized JSON object string.
 */
package com.zoho.scanner.analytics.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AnalyticsEventDetail(
    @field:SerializedName("event_id") val eventId: String,
    @field:SerializedName("event_time") val eventTime: Long,
    @field:SerializedName("group") val group: String,
    @field:SerializedName("event") val event: String,
    @field:SerializedName("properties") val properties: String
)
