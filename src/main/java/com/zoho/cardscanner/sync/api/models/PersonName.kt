/*
 * Gson maps first_name and last_name JSON keys onto these nullable names.
 */
package com.zoho.cardscanner.sync.api.models

import com.google.gson.annotations.SerializedName

data class PersonName(
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
)
