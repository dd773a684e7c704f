/*
 * Event records one analytics event as an engagement record. Its name and group are fixed at
 * construction. The timing, screen, network and custom-property fields are mutable, and the caller
 * fills them in before handing the event off. asJSON writes every field into one flat JSON object,
 * and size measures that serialized string. Equality and hashing look only at name and group.
 */
package com.zoho.apptics.analytics.internal.event

import com.zoho.apptics.core.engage.AppticsEngagement
import com.zoho.apptics.core.engage.AppticsEngagementType
import org.json.JSONObject

@Suppress("UNUSED")
class Event(private val eventName: String, private val groupName: String) :
    AppticsEngagement {

    var screen = ""
    /**
     * Written under "customproperties" only when non-null, so a null leaves that key out of the
     * JSON.
     */
    var customProperties: JSONObject? = null
    var edge = ""
    var networkStatus = -1
    private var networkBandwidth = 0
    var startTime: Long = 0
    private var endTime: Long = 0
    var sessionStartTime: Long = 0

    override fun asJSON(): JSONObject {
        return JSONObject().apply {
            put("event", eventName)
            put("group", groupName)
            put("screen", screen)
            put("starttime", startTime)
            put("endtime", endTime)
            put("sessionstarttime", sessionStartTime)
            put("networkstatus", networkStatus)
            put("networkbandwidth", networkBandwidth)
            put("edge", edge)
            customProperties?.let { put("customproperties", it) }
        }
    }

    /**
     * Only name and group decide equality. Two events fired with the same name and group compare
     * equal even when their times, screen or properties differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Event) return false

        if (eventName != other.eventName) return false
        if (groupName != other.groupName) return false

        return true
    }

    /**
     * Combines the same two fields as equals with the usual 31 multiplier, so equal events always
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = eventName.hashCode()
        result = 31 * result + groupName.hashCode()
        return result
    }


    /**
     * Character count of the serialized JSON, rebuilt on each call. It grows with the custom
     * properties and the string field lengths.
     */
    override fun size(): Int {
        return asJSON().toString().length
    }

    override fun toString(): String {
        return "Event(eventName=$eventName, groupName=$groupName)"
    }

    override fun type(): AppticsEngagementType {
        return AppticsEngagementType.EVENT
    }
}
