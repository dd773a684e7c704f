/*
 * Device value types: integer orientation codes, string device kinds, and a one-method listener
 * for tracking-state changes.
 */
package com.zoho.apptics.core.device

enum class DeviceOrientations(val value: Int) {
    PORTRAIT(0),
    LANDSCAPE(1)
}

enum class DeviceType(val value: String) {
    PHONE("phone"),
    TAB("tab"),
    TV("tv"),
    FOLDABLE("foldable"),
    CHROMEBOOK("chromebook")
}

/** Told when the device's tracking state changes. */
fun interface AppticsTrackingStateChangeListener {
    fun onTrackingStateChange(state: Int)
}
