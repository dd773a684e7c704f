/*
 * Models a user record with nested role and profile; every field is mutable and defaults to null.
 */
package com.zoho.cardscanner.sync.api.models.crm.user

data class APICrmUser(
    var role: APICrmUserRole? = null,
    var profile: APICrmProfile? = null,
    var id: String? = null,
    var email: String? = null,
    var status: String? = null,
    var confirm: Boolean? = null,
    var full_name: String? = null,
)
