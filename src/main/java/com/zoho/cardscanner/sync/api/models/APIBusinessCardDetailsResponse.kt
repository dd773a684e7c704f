/*
 * Holds the fields of a scanned business card, as Gson fills them from the JSON keys named in each
 * SerializedName annotation.
 */
package com.zoho.cardscanner.sync.api.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that field null. Company,
 * email, job title and website arrive as lists, while full address is a single string next to the
 * structured Address.
 */
data class APIBusinessCardDetailsResponse(
    @SerializedName("address")
    val address: Address?,
    @SerializedName("business_card_keywords")
    val businessCardKeywords: List<String>?,
    @SerializedName("code")
    val code: Int?,
    @SerializedName("company_name")
    val companyName: List<String>?,
    @SerializedName("email_id")
    val emailId: List<String>?,
    @SerializedName("full_address")
    val fullAddress: String?,
    @SerializedName("job_title")
    val jobTitle: List<String>?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("other_keywords")
    val otherKeywords: List<String>?,
    @SerializedName("person_name")
    val personName: PersonName?,
    @SerializedName("phone_number")
    val phoneNumber: List<PhoneNumber>?,
    @SerializedName("social_media")
    val socialMedia: List<SocialMedia>?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("website")
    val website: List<String>?
)
