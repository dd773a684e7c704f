/*
 * Declares the engagement-handling contract: processing single engagements, splitting custom event
 * properties, handling in-memory engagements, syncing, checking for stored data and flushing.
 */
package com.zoho.apptics.core.engage

import org.json.JSONObject

interface EngagementManager {
    fun processEngagement(engagement: AppticsEngagement)
    fun segregateCustomEventProperty(propertyJson: JSONObject): JSONObject
    suspend fun processInMemEngagements()
    suspend fun syncEngagements(syncMandatory: Boolean = false)
    suspend fun isEngagementDataAvailable(): Boolean
    suspend fun flush()
}
