/*
 * Derives the usage, crash and anonymous flags from one stored state number, and keeps a dirty
 * flag that marks a change not yet sent. Setting the state always writes it, but only a different
 * value raises the dirty flag and notifies the listener. syncDeviceTrackingState captures the
 * state when it starts and sends it through the authenticated request. It clears the dirty flag
 * only if the request succeeded and the state has not changed in the meantime.
 */
package com.zoho.apptics.core.device

import android.content.SharedPreferences
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.network.AppticsHttpService

/**
 * The tracking state kept in the core preferences ("deviceTrackingStatus", -2 when unset):
 * 1-3 usage and crash / usage only / crash only with the user, 4-6 the same without the user,
 * -1 no tracking. A change made after the device is registered is sent by [syncDeviceTrackingState].
 */
internal class AppticsDeviceTrackingStateImpl(private val preferences: SharedPreferences) :
    AppticsDeviceTrackingState {

    private var listener: AppticsTrackingStateChangeListener? = null

    /**
     * For example, state 5 means usage on, crash off and anonymous on, while -1 and -2 enable none
     * of the three.
     */
    override val isUsageTrackingEnabled: Boolean
        get() = currentTrackingState in intArrayOf(1, 2, 4, 5)

    override fun isCrashTrackingEnabled() = currentTrackingState in intArrayOf(1, 3, 4, 6)

    override fun isAnonymousEnabled() = currentTrackingState in 4..6

    override var currentTrackingState: Int
        get() = preferences.getInt("deviceTrackingStatus", -2)
        set(value) {
            // The comparison reads the old value before the write. Setting the same value again
            // still writes it, but neither marks the state dirty nor notifies the listener.
            val changed = value != currentTrackingState
            preferences.edit().putInt("deviceTrackingStatus", value).apply()
            if (changed) {
                isDirty = true
                listener?.onTrackingStateChange(value)
            }
        }

    override var isDirty: Boolean
        get() = preferences.getBoolean("isTrackingStateDirty", false)
        set(value) {
            preferences.edit().putBoolean("isTrackingStateDirty", value).apply()
        }

    override suspend fun syncDeviceTrackingState() {
        if (!isDirty) return
        // With no registered device nothing is sent, and the dirty flag stays set for a later
        // attempt.
        val device = AppticsCoreGraph.appticsDeviceManager.getCurrentDeviceInfo() ?: return
        val state = currentTrackingState
        val response = AppticsCoreGraph.appticsAuthProtocol.makeNetworkRequestWithAuth(device.rowId) { network, token, deviceInfo, _ ->
            network.callWith(request = AppticsHttpService.updateDeviceStatus(
                "Bearer $token", deviceInfo.appticsMapId, deviceInfo.appticsApid, deviceInfo.deviceId,
                state.toString(), getZsoId(), getProjectId(), deviceInfo.appticsFrameworkId,
                deviceInfo.appticsAppVersionId))
        }
        // If the state changed while the request was in flight, dirty stays true, so the newer
        // value goes out on the next sync.
        if (response.isSuccess && state == currentTrackingState) {
            isDirty = false
        }
    }

    override fun setStateChangeListener(listener: AppticsTrackingStateChangeListener) {
        this.listener = listener
    }
}
