/*
 * Holds platform details; unlike the user models, every field is required and non-null.
 */
package com.zoho.cardscanner.sync.api.models.crmplatform

data class CRMPlatformData(
    val app_url: String,
    val dc: String,
    val dcl_bd: String,
    val domain: String,
    val zaid: Long
)
