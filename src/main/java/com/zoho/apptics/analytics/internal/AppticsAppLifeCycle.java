/*
 * Starts a session when the app comes to the foreground. When the app leaves, it ends the session
 * and then closes any screens still open. Events are handled under a private lock.
 */
package com.zoho.apptics.analytics.internal;

import com.zoho.apptics.analytics.internal.screen.ScreenTracker;
import com.zoho.apptics.analytics.internal.session.SessionTracker;
import com.zoho.apptics.core.lifecycle.AppLifeCycleEvents;
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener;

public final class AppticsAppLifeCycle implements AppLifeCycleListener {
    /**
     * A lock per instance makes events run one at a time, so a start cannot interleave with an
     * end's two steps.
     */
    private final Object lifecycleLock;
    private final ScreenTracker screenTracker;
    private final SessionTracker sessionTracker;

    public AppticsAppLifeCycle(SessionTracker sessionTracker, ScreenTracker screenTracker) {
        this.sessionTracker = sessionTracker;
        this.screenTracker = screenTracker;
        this.lifecycleLock = new Object();
    }

    @Override
    public void onLifeCycleEvent(AppLifeCycleEvents appLifeCycleEvents) {
        synchronized (this.lifecycleLock) {
            switch (appLifeCycleEvents) {
                case ON_START:
                    this.sessionTracker.startSession();
                    break;
                case ON_STOP:
                    // The session is ended first, and the foreground screens are closed right
                    // after under the same lock.
                    this.sessionTracker.endSession();
                    this.screenTracker.endForegroundScreens();
                    break;
                default:
                    break;
            }
        }
    }
}
