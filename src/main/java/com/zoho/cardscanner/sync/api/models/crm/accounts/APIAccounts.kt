/*
 * Describes one account record in an accounts response, read by Gson from snake_case keys.
 */
package com.zoho.cardscanner.sync.api.models.crm.accounts

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so absent keys stay null.
 */
data class APIAccounts (
    @SerializedName("created_time")
    var created_time: java.util.Date? = null,

    @SerializedName("modified_time")
    var modified_time: java.util.Date? = null,

    @SerializedName("account_id")
    var account_id: String? = null,

    @SerializedName("account_name")
    var account_name: String? = null,

    @SerializedName("account_type")
    var account_type: String? = null
)
