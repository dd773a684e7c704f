/*
 * Records fragment visits in ScreenTracker. On start, it registers the fragment by canonical class
 * name and stores the timestamp that processInScreen returns. On stop, it takes that timestamp
 * back out and passes it to processOutScreen, so each exit is tied to its own entry rather than to
 * a name. Events other than start and stop are ignored.
 */
package com.zoho.apptics.analytics.internal;

import androidx.fragment.app.Fragment;

import com.zoho.apptics.analytics.internal.screen.ScreenTracker;
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleEvents;
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener;

import java.util.HashMap;

public final class AppticsFragmentLifeCycle implements FragmentLifeCycleListener {
    /**
     * Keyed by canonical class name plus the instance's identity hash, so two live instances of
     * the same fragment class keep separate entries.
     */
    private final HashMap<String, Long> fragmentStartTimeStampMap;
    private final ScreenTracker screenTracker;

    public AppticsFragmentLifeCycle(ScreenTracker screenTracker) {
        this.screenTracker = screenTracker;
        this.fragmentStartTimeStampMap = new HashMap<>();
    }

    @Override
    public void onLifeCycleEvent(FragmentLifeCycleEvents state, Fragment fragment) {
        String fragmentName;
        switch (state) {
            case ON_START:
                // A null canonical name, as for anonymous or local fragment classes, means the
                // fragment is not tracked.
                fragmentName = fragment.getClass().getCanonicalName();
                if (fragmentName != null) {
                    // For example, the key looks like "com.example.HomeFragment@12345678". A
                    // second start for the same instance before its stop overwrites the earlier
                    // timestamp.
                    this.fragmentStartTimeStampMap.put(instanceKey(fragmentName, fragment), Long.valueOf(this.screenTracker.processInScreen(fragmentName)));
                    return;
                }
                return;
            case ON_STOP:
                fragmentName = fragment.getClass().getCanonicalName();
                if (fragmentName != null) {
                    Long startTimestamp = this.fragmentStartTimeStampMap.remove(instanceKey(fragmentName, fragment));
                    // A stop with no recorded start is ignored. The entry is removed from the map
                    // at the stop.
                    if (startTimestamp != null) {
                        this.screenTracker.processOutScreen(startTimestamp.longValue());
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static String instanceKey(String fragmentName, Fragment fragment) {
        // The identity hash comes from the object, not from equals or hashCode, so overridden
        // methods on the fragment cannot change the key.
        return fragmentName + "@" + System.identityHashCode(fragment);
    }
}
