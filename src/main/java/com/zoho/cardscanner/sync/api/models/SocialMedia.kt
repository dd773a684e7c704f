/*
 * Pairs a social platform with an id there; both may be null.
 */
package com.zoho.cardscanner.sync.api.models

import com.google.gson.annotations.SerializedName

data class SocialMedia(
    @SerializedName("social_platform")
    val socialPlatform: String?,
    @SerializedName("social_id")
    val socialId: String?
)
