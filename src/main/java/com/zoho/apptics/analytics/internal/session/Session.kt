/*
 * Holds one session's start and end times, battery levels and device readings as mutable fields,
 * then writes them into a JSON object under fixed lowercase keys for the engagement batch. A field
 * that is never set goes out with its default: -1, an empty string, 0 or false. size is the length
 * of that JSON text, rebuilt on each call.
 */
package com.zoho.apptics.analytics.internal.session

import com.zoho.apptics.core.engage.AppticsEngagement
import com.zoho.apptics.core.engage.AppticsEngagementType
import org.json.JSONObject

/** One foreground session of the app, sent with the engagement batch. */
class Session(val startTime: Long, private val batteryIn: Int) : AppticsEngagement {
    var ram = ""
    var serviceProvider = ""
    var orientation = -1
    var edge = ""
    var networkStatus = -1
    var rom = ""
    var endTime: Long = 0
    var firstSession = false
    var batteryOut = -1

    override fun asJSON(): JSONObject {
        return JSONObject().apply {
            put("starttime", startTime)
            put("endtime", endTime)
            put("batteryin", batteryIn)
            put("batteryout", batteryOut)
            put("ram", ram)
            put("rom", rom)
            put("serviceprovider", serviceProvider)
            put("orientation", orientation)
            put("edge", edge)
            put("networkstatus", networkStatus)
            put("firstsession", firstSession)
        }
    }

    override fun size(): Int = asJSON().toString().length

    override fun type(): AppticsEngagementType = AppticsEngagementType.SESSION
}
