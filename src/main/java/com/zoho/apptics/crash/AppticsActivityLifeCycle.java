/*
 * Copies activity start and stop events into the launching flag of AppticsCrashGraph.INSTANCE,
 * setting it true on ON_START and false on ON_STOP, and ignores every other lifecycle event.
 */
package com.zoho.apptics.crash;

import android.app.Activity;

import com.zoho.apptics.core.lifecycle.ActivityLifeCycleEvents;
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener;

public final class AppticsActivityLifeCycle implements ActivityLifeCycleListener {

    @Override
    public void onLifeCycleEvent(ActivityLifeCycleEvents activityLifeCycleEvents, Activity activity) {

        switch (activityLifeCycleEvents) {

            case ON_START:
                AppticsCrashGraph.INSTANCE.setLaunching(true);
                break;

            case ON_STOP:
                AppticsCrashGraph.INSTANCE.setLaunching(false);
                break;

            default:
                break;
        }
    }

}
