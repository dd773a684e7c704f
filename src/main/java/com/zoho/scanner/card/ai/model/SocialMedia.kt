/*
 * Pairs a social id with its platform, and each stays null when its key is absent.
 */
package com.zoho.scanner.card.ai.model

import com.google.gson.annotations.SerializedName

data class SocialMedia(

    @SerializedName("social_id")
    var socialId: String? = null,

    @SerializedName("social_platform")
    var socialPlatform: String? = null
)
