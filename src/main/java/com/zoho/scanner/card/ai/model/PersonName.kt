/*
 * Gson fills the first and last name from snake_case keys, and either may be null.
 */
package com.zoho.scanner.card.ai.model

import com.google.gson.annotations.SerializedName

data class PersonName(

    @SerializedName("first_name")
    var firstName: String? = null,

    @SerializedName("last_name")
    var lastName: String? = null
)
