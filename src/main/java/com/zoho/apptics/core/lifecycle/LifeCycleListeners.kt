/*
 * Start and stop event kinds for the app, activities and fragments. Each has a listener that
 * receives the event and, for activities and fragments, the instance it concerns.
 */
package com.zoho.apptics.core.lifecycle

import android.app.Activity
import androidx.fragment.app.Fragment

enum class AppLifeCycleEvents { ON_START, ON_STOP }

enum class ActivityLifeCycleEvents { ON_START, ON_STOP }

enum class FragmentLifeCycleEvents { ON_START, ON_STOP }

interface AppLifeCycleListener {
    fun onLifeCycleEvent(event: AppLifeCycleEvents)
}

interface ActivityLifeCycleListener {
    fun onLifeCycleEvent(event: ActivityLifeCycleEvents, activity: Activity)
}

interface FragmentLifeCycleListener {
    fun onLifeCycleEvent(event: FragmentLifeCycleEvents, fragment: Fragment)
}
