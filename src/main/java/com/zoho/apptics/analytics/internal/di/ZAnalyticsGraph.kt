/*
 * Holds the analytics trackers and lifecycle callbacks as lazily built singletons and wires them
 * together when first used. The event tracker and all three lifecycle objects share one screen
 * tracker. The app lifecycle and API tracker share one session tracker.
 */
package com.zoho.apptics.analytics.internal.di

import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.apptics.analytics.internal.AppticsActivityLifeCycle
import com.zoho.apptics.analytics.internal.AppticsAppLifeCycle
import com.zoho.apptics.analytics.internal.AppticsFragmentLifeCycle
import com.zoho.apptics.analytics.internal.api.ApiTracker
import com.zoho.apptics.analytics.internal.event.EventTracker
import com.zoho.apptics.analytics.internal.screen.ScreenTracker
import com.zoho.apptics.analytics.internal.session.SessionTracker

internal object ZAnalyticsGraph {

    /**
     * AppticsAnalytics.INSTANCE.analyticsPref is read only when sessionTracker is first used.
     */
    private val sessionTrackerDelegate = lazy { SessionTracker(AppticsAnalytics.INSTANCE.analyticsPref) }
    val sessionTracker: SessionTracker by sessionTrackerDelegate

    /**
     * Kotlin's default lazy is synchronized, so each object here is built at most once, even when
     * first reached from several threads.
     */
    private val screenTrackerDelegate = lazy { ScreenTracker() }
    val screenTracker: ScreenTracker by screenTrackerDelegate

    /**
     * Reading eventTracker first also builds the screen tracker it needs.
     */
    private val eventTrackerDelegate = lazy { EventTracker(screenTracker) }
    val eventTracker: EventTracker by eventTrackerDelegate

    private val apiTrackerDelegate = lazy { ApiTracker(sessionTracker) }
    private val apiTracker: ApiTracker by apiTrackerDelegate

    /**
     * Building this also builds the session tracker, which reads the analytics preferences at that
     * moment.
     */
    private val appLifeCycleDelegate = lazy { AppticsAppLifeCycle(sessionTracker, screenTracker) }
    val appLifeCycle: AppticsAppLifeCycle by appLifeCycleDelegate

    private val activityLifeCycleDelegate = lazy { AppticsActivityLifeCycle(screenTracker) }
    val activityLifeCycle: AppticsActivityLifeCycle by activityLifeCycleDelegate

    private val fragmentLifeCycleDelegate = lazy { AppticsFragmentLifeCycle(screenTracker) }
    val fragmentLifeCycle: AppticsFragmentLifeCycle by fragmentLifeCycleDelegate
}
