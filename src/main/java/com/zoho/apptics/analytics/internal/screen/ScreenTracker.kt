/*
 * Tracks which screens are in the foreground and turns each one into a finished Screen record when
 * it leaves. On entry, inScreen snapshots device state, and the screen is stored either under a
 * unique entry-time key or under its name. On exit, the screen is looked up and stamped with end
 * time, session start and battery by recordOut. It is then passed to the analytics instance and
 * removed from its map. With automatic out-screen tracking on, every entry first ends all open
 * screens in both maps, and currentScreen always holds the last name entered.
 */
package com.zoho.apptics.analytics.internal.screen

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime
import java.util.concurrent.ConcurrentHashMap

internal class ScreenTracker {
    /**
     * Keyed by entry time, which processInScreen makes unique, so several screens with the same
     * name can be open at once.
     */
    private val foregroundScreens = ConcurrentHashMap<Long, Screen>()
    /**
     * Keyed by name, so entering a name that is already open replaces its pending record, and the
     * replaced record is never reported.
     */
    private val stringBasedForegroundScreens = ConcurrentHashMap<String, Screen>()
    var currentScreen = ""
        private set

    /**
     * Captures only what is known at entry; the exit-only fields are left for recordOut.
     */
    private fun inScreen(screenName: String, time: Long): Screen {
        return Screen(screenName).also {
            it.startTime = time
            AppticsAnalytics.INSTANCE.context
            it.serviceProvider = AppticsModule.serviceProvider
            it.orientation = AppticsModule.orientation.value
            it.batteryIn = AppticsModule.batteryLevel
            it.edge = AppticsModule.edgeStatus
            it.networkStatus = AppticsModule.networkStatus
        }
    }

    /**
     * Mutates the stored screen in place, and the session start is read at exit rather than at
     * entry.
     */
    private fun recordOut(screen: Screen, time: Long) {
        screen.also {
            it.endTime = time
            it.sessionStartTime = AppticsModule.sessionStartTime
            AppticsAnalytics.INSTANCE.context
            it.batteryOut = AppticsModule.batteryLevel
        }
    }

    /**
     * Each map is drained inside its own try, so a failure in one map still lets the other be
     * ended. Removing entries while iterating their keys is allowed by the concurrent maps.
     */
    fun endForegroundScreens() {
        try {
            foregroundScreens.keys().iterator().forEach {
                processOutScreen(it)
            }
        } catch (e: Exception) {
            DebugLogger.error("Exception on ending screens automatically", e)
        }

        try {
            stringBasedForegroundScreens.keys().iterator().forEach(this::processOutScreen)
        } catch (e: Exception) {
            DebugLogger.error("Exception on ending screens automatically", e)
        }
    }

    /**
     * The returned entry time, advanced if another screen already holds it, is the key the caller
     * must pass to processOutScreen(Long) to end this screen.
     */
    fun processInScreen(screenName: String): Long {
        if (AppticsAnalytics.INSTANCE.automaticOutScreenTracking) {
            DebugLogger.debug("Automatically ending foreground screens")
            endForegroundScreens()
        }
        var time = getCurrentTime()
        val screen = inScreen(screenName, time)
        // Probing forward resolves a clash of times. If two screens enter at time 1000, the first
        // takes key 1000 and the second takes 1001.
        while (foregroundScreens.putIfAbsent(time, screen) != null) time++
        currentScreen = screenName
        return time
    }

    fun processInScreenAsString(screenName: String) {
        if (AppticsAnalytics.INSTANCE.automaticOutScreenTracking) {
            DebugLogger.debug("Automatically ending foreground screens")
            endForegroundScreens()
        }
        val currentTime = getCurrentTime()
        stringBasedForegroundScreens[screenName] = inScreen(screenName, currentTime)
        currentScreen = screenName
    }

    /**
     * An unknown or already ended key reports nothing, and remove has no effect, so ending a
     * screen twice records it only once.
     */
    fun processOutScreen(key: Long) {
        try {
            foregroundScreens[key]?.let {
                recordOut(it, getCurrentTime())
                AppticsAnalytics.INSTANCE.addEngagementData(it)
            }
            foregroundScreens.remove(key)
        } catch (e: Exception) {
            DebugLogger.error("Exception on processing out screen", e)
        }
    }

    /**
     * Same lookup-record-remove order as the time-keyed version, so a missing name is simply
     * skipped.
     */
    fun processOutScreen(key: String) {
        try {
            val screen = stringBasedForegroundScreens[key]
            screen?.let {
                recordOut(it, getCurrentTime())
                AppticsAnalytics.INSTANCE.addEngagementData(it)
            }
            stringBasedForegroundScreens.remove(key)
        } catch (e: Exception) {
            DebugLogger.error("Exception on processing out screen", e)
        }

    }
}
