/*
 * Response envelope pairing code, status and message strings with one required data object.
 */
package com.zoho.cardscanner.sync.api.models.crmplatform

data class CrmPlatformPortalResponse(
    val code: String,
    val data: CRMPlatformData,
    val status: String,
    val message: String
)
