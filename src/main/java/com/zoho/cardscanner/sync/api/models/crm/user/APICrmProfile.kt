/*
 * Holds an optional profile name, nested inside a user record.
 */
package com.zoho.cardscanner.sync.api.models.crm.user

data class APICrmProfile(
    var name: String? = null,
)
