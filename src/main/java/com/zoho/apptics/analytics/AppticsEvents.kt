/*
 * Checks and records custom analytics events. addEvent drops the event and logs an error if either
 * name starts with the reserved prefix or fails the name pattern. Otherwise it passes non-empty
 * custom properties through the engagement manager, tells each listener, and hands the event to
 * the graph's event tracker.
 */
package com.zoho.apptics.analytics

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.analytics.internal.di.ZAnalyticsGraph
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object AppticsEvents {

    private var listeners = CopyOnWriteArrayList<AppticsEventListener>()

    private fun checkEventRegex(eventName: String, groupName: String): Boolean {
        // Each name must start with a letter and have at most 100 characters in total, using only
        // letters, digits and underscores, so "1click" or "my-event" fails.
        val pattern = "^[a-zA-Z][a-zA-Z0-9_]{0,99}$"
        val regex = Regex(pattern)
        return regex.matches(eventName) && regex.matches(groupName)
    }

    private fun checkForAppticsEventOrGroup(eventName: String, groupName: String): Boolean {
        // The true argument ignores case, so "AP_open" counts as reserved as well.
        return eventName.startsWith("ap_", true) || groupName.startsWith("ap_", true)
    }

    private fun notifyListeners(eventName: String, groupName: String) {
        for (listener in listeners) listener.onEventTracked(eventName, groupName)
    }

    private fun registerEvent(eventName: String, groupName: String, customDimension: JSONObject?) {
        // Listeners are called before the tracker stores the event.
        notifyListeners(eventName, groupName)
        ZAnalyticsGraph.eventTracker.registerEvent(eventName, groupName, customDimension)
    }

    @JvmOverloads
    fun addEvent(eventName: String, groupName: String, customProperties: JSONObject? = null) {
        if (checkForAppticsEventOrGroup(eventName, groupName)) {
            DebugLogger.error("Event and group names are reserved in Apptics; they cannot be used as custom events.")
            return
        }
        if (!checkEventRegex(eventName, groupName)) {
            DebugLogger.error("Invalid event or group name. Please provide a valid one.")
            return
        }
        // An empty JSON object is treated like no properties, so the engagement manager is skipped
        // and null is passed on.
        val segregatedJson = if (customProperties != null && customProperties.length() != 0) {
            val json = AppticsAnalytics.INSTANCE.engagementManager.segregateCustomEventProperty(customProperties)
            DebugLogger.debug("Event Custom Property JSON: $json")
            json
        } else {
            null
        }
        registerEvent(eventName, groupName, segregatedJson)
    }
}
