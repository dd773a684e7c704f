/*
 * Carries paging details for an accounts page.
 */
package com.zoho.cardscanner.sync.api.models.crm.accounts

import com.google.gson.annotations.SerializedName

/**
 * A missing more_records key reads as false: no further pages.
 */
data class PageInfo (
    @SerializedName("per_page")
    var per_page: Int? = null,

    @SerializedName("count")
    var count: Int? = null,

    @SerializedName("page")
    var page:Int? = null,

    @SerializedName("more_records")
    var more_records: Boolean = false
)
