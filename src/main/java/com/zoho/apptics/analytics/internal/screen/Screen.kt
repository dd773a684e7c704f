/*
 * Screen records one visit to a named screen as an engagement record. The name is fixed at
 * construction. Network and device fields, battery level on entry and exit, and the entry, exit
 * and session start times are mutable, and the screen tracker sets them as the screen is entered
 * and left. asJSON writes all of them into one flat JSON object, size reports that string's
 * length, and equality and hashing use the name alone.
 */
package com.zoho.apptics.analytics.internal.screen

import com.zoho.apptics.core.engage.AppticsEngagement
import com.zoho.apptics.core.engage.AppticsEngagementType
import org.json.JSONObject

@Suppress("UNUSED")
class Screen(private val screenName: String) :
    AppticsEngagement {
    /**
     * The -1 defaults here and on orientation and battery stay in the JSON until the tracker
     * copies in real values.
     */
    var networkStatus = -1
    private var networkBandwidth = 0
    var edge: String = ""
    var serviceProvider: String = ""
    var orientation = -1
    var batteryIn = -1
    var batteryOut = -1
    var startTime: Long = 0
    var endTime: Long = 0
    var sessionStartTime: Long = 0

    override fun asJSON(): JSONObject {
        return JSONObject().apply {
            put("screen", screenName)
            put("networkstatus", networkStatus)
            put("networkbandwidth", networkBandwidth)
            put("serviceprovider", serviceProvider)
            put("orientation", orientation)
            put("batteryin", batteryIn)
            put("batteryout", batteryOut)
            put("edge", edge)
            put("starttime", startTime)
            put("endtime", endTime)
            put("sessionstarttime", sessionStartTime)
        }
    }

    /**
     * Visits to the same screen name compare equal whatever their times, so an equality-based
     * collection would treat them as one screen.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Screen) return false

        if (screenName != other.screenName) return false

        return true
    }

    override fun hashCode(): Int {
        return screenName.hashCode()
    }

    /**
     * Counts the characters of the serialized JSON, rebuilding it on every call.
     */
    override fun size(): Int {
        val jsonObject = this.asJSON()
        val jsonString = jsonObject.toString()
        return jsonString.length
    }

    override fun toString(): String {
        return "Screen(screenName=$screenName)"
    }

    override fun type(): AppticsEngagementType {
        return AppticsEngagementType.SCREEN
    }

}
