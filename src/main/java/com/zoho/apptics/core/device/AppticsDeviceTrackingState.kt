package com.zoho.apptics.core.device

/**
 * Device-level tracking state (usage, crash and anonymous tracking flags) that can be synced,
 * with an optional {@link AppticsTrackingStateChangeListener} for state changes.
 */
interface AppticsDeviceTrackingState {

    val isUsageTrackingEnabled: Boolean

    fun isCrashTrackingEnabled(): Boolean

    fun isAnonymousEnabled(): Boolean

    var currentTrackingState: Int

    suspend fun syncDeviceTrackingState()

    var isDirty: Boolean

    fun setStateChangeListener(listener: AppticsTrackingStateChangeListener)

}
