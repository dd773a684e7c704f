/*
 * Gson maps the snake_case keys of a JSON response onto these camelCase properties through
 * @SerializedName. Every property is nullable and defaults to null, so an absent key stays null
 * and callers must check for it. Names, phones and social links nest as PersonName, PhoneNumber
 * and SocialMedia objects.
 */
package com.zoho.scanner.card.ai.model

import com.google.gson.annotations.SerializedName

data class AIResponseData(

    @SerializedName("address")
    var address: AIAddress? = null,

    @SerializedName("all_keywords")
    var allKeywords: String? = null,

    @SerializedName("business_card_keywords")
    var businessCardKeywords: List<String>? = null,

    @SerializedName("company_name")
    var companyName: List<String>? = null,

    @SerializedName("email_id")
    var emailId: List<String>? = null,

    @SerializedName("full_address")
    var fullAddress: String? = null,

    @SerializedName("job_title")
    var jobTitle: List<String>? = null,

    @SerializedName("person_name")
    var personName: PersonName? = null,

    @SerializedName("phone_number")
    var phoneNumber: List<PhoneNumber>? = null,

    @SerializedName("social_media")
    var socialMedia: List<SocialMedia>? = null,

    @SerializedName("website")
    var website: List<String>? = null
)
