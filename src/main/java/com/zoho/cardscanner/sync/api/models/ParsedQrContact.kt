/*
 * QR contact in which each field is one optional string, null by default. Its snake_case property
 * names serve directly as the JSON keys.
 */
package com.zoho.cardscanner.sync.api.models

data class ParsedQrContact(var address: String? = null, var email_address: String? = null,
                      var name: String? = null, var phone_number: String? = null, var website: String? = null)
