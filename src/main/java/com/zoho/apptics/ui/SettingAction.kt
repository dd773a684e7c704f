/*
 * Settings-screen contract: checks which modules are present, reads the anonymity, consent and
 * remote-logger states, and sets the logger and tracking state.
 */
package com.zoho.apptics.ui

import com.zoho.apptics.common.AppticsTrackingState

/** What the settings screen reads and changes. */
interface SettingAction {
    fun checkCrashModuleIsPresent(): Boolean
    fun checkLoggerIsPresent(): Boolean
    fun getAnonymityType(): Int
    fun getConsentState(): AppticsTrackingState
    fun getRemoteLoggerState(): Boolean
    fun setRemoteLoggerEnabled(isEnabled: Boolean)
    fun setTrackingStatus(state: AppticsTrackingState)
}
