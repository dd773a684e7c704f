/*
 * Builds an Event from a name, a group and optional properties. It stamps the event with the
 * current time, the module's session start, network status and edge, and the screen tracker's
 * current screen. It then hands the event to the analytics instance to be stored.
 */
package com.zoho.apptics.analytics.internal.event

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.apptics.analytics.internal.screen.ScreenTracker
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime
import org.json.JSONObject

internal class EventTracker(private val screenTracker: ScreenTracker) {
    fun registerEvent(eventName: String, groupName: String, customProperties: JSONObject?) {
        val event = Event(eventName, groupName)
        event.customProperties = customProperties
        event.startTime = getCurrentTime()
        event.sessionStartTime = AppticsModule.sessionStartTime
        // Empty until some screen has been entered, and it keeps the last entered name even after
        // that screen has ended.
        event.screen = screenTracker.currentScreen
        event.networkStatus = AppticsModule.networkStatus
        event.edge = AppticsModule.edgeStatus
        AppticsAnalytics.INSTANCE.addEngagementData(event)
        DebugLogger.debug("$event has been successfully registered.")
    }
}
