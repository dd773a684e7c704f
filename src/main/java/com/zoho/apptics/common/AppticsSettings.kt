package com.zoho.apptics.common

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The user's tracking consent, as the device tracking state stores it (see [AppticsTrackingState]). */
enum class AppticsTrackingState(val value: Int) {
    USAGE_AND_CRASH_TRACKING_WITH_PII(1),
    ONLY_USAGE_TRACKING_WITH_PII(2),
    ONLY_CRASH_TRACKING_WITH_PII(3),
    USAGE_AND_CRASH_TRACKING_WITHOUT_PII(4),
    ONLY_USAGE_TRACKING_WITHOUT_PII(5),
    ONLY_CRASH_TRACKING_WITHOUT_PII(6),
    NO_TRACKING(-1),
    UNKNOWN(-2)
}

/** App-facing settings: tracking consent and the settings screen's look. */
object AppticsSettings {

    var statusBarAppearance: Boolean
        get() = AppticsModule.statusBarAppearance
        set(value) {
            AppticsModule.statusBarAppearance = value
        }

    /** Told when the settings screen follows the system's dark mode; none is set by default. */
    var themeDarkModeListener: (() -> Unit)? = null

    fun getTrackingStatus(): AppticsTrackingState {
        val state = AppticsCoreGraph.appticsDeviceTrackingState.currentTrackingState
        return AppticsTrackingState.values().firstOrNull { it.value == state } ?: AppticsTrackingState.UNKNOWN
    }

    /** Stores the new consent and sends it to the server in the background. */
    fun setTrackingStatus(state: AppticsTrackingState) {
        val trackingState = AppticsCoreGraph.appticsDeviceTrackingState
        if (state == AppticsTrackingState.UNKNOWN || trackingState.currentTrackingState == state.value) return
        trackingState.currentTrackingState = state.value
        CoroutineScope(Dispatchers.IO).launch {
            trackingState.syncDeviceTrackingState()
        }
    }
}
