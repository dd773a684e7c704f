/*
 * Turns activity start and stop events into screen enter and exit records on ScreenTracker, using
 * the activity class's canonical name as the screen name. Only ON_START and ON_STOP do anything.
 */
package com.zoho.apptics.analytics.internal;

import android.app.Activity;

import com.zoho.apptics.analytics.internal.screen.ScreenTracker;
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleEvents;
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener;

public final class AppticsActivityLifeCycle implements ActivityLifeCycleListener {
    private final ScreenTracker screenTracker;

    public AppticsActivityLifeCycle(ScreenTracker screenTracker) {
        this.screenTracker = screenTracker;
    }

    @Override
    public void onLifeCycleEvent(ActivityLifeCycleEvents state, Activity activity) {
        switch (state) {
            case ON_START:
                // getCanonicalName returns null for anonymous and local classes, so such
                // activities are never tracked.
                String startedActivityName = activity.getClass().getCanonicalName();
                if (startedActivityName != null) {
                    this.screenTracker.processInScreenAsString(startedActivityName);
                    return;
                }
                return;
            case ON_STOP:
                String stoppedActivityName = activity.getClass().getCanonicalName();
                if (stoppedActivityName != null) {
                    // The exit is matched by the name string, unlike the fragment listener, which
                    // matches by start timestamp.
                    this.screenTracker.processOutScreen(stoppedActivityName);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
