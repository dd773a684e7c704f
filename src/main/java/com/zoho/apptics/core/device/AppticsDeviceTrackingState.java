package com.zoho.apptics.core.device;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Device-level tracking state (usage, crash and anonymous tracking flags) that can be synced,
 * with an optional {@link AppticsTrackingStateChangeListener} for state changes.
 */
public interface AppticsDeviceTrackingState {

    boolean isUsageTrackingEnabled();

    boolean isCrashTrackingEnabled();

    boolean isAnonymousEnabled();

    void setCurrentTrackingState(int state);

    int getCurrentTrackingState();

    /**
     * Suspending call as seen from Java: the result arrives through $completion, and the return
     * value is either Unit or the coroutine-suspended marker.
     */
    Object syncDeviceTrackingState(Continuation<? super Unit> $completion);

    void setDirty(boolean isDirty);

    void setStateChangeListener(AppticsTrackingStateChangeListener listener);

}
