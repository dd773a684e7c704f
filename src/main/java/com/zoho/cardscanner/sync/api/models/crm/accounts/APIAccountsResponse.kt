/*
 * Wraps one page of accounts with its paging details; either may be null.
 */
package com.zoho.cardscanner.sync.api.models.crm.accounts

import com.google.gson.annotations.SerializedName

data class APIAccountsResponse (
    @SerializedName("page_info")
    var page_info: PageInfo?= null,

    @SerializedName("accounts")
    var accounts: List<APIAccounts>?= null
)
