/*
 * Holds an optional role name for a user record, null by default.
 */
package com.zoho.cardscanner.sync.api.models.crm.user

data class APICrmUserRole(
    var name: String? = null,
)
