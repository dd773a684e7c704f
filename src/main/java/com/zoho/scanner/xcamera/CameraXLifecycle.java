/*
 * Lets the scanner drive a LifecycleOwner by hand. Every method reads the registry's current state
 * and moves it only along the CREATED, STARTED, RESUMED ladder. A starting state that doesn't fit
 * goes to CoroutineErrors.error, and the state is left unchanged. Callers must pair their calls:
 * startAndResume, or onStart then onResumed, to go up; pauseAndStop, onPause or onStop to come
 * down; and destroy only from CREATED.
 */
package com.zoho.scanner.xcamera;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.zoho.zlog.Log;

import unnamed.CoroutineErrors;

/**
 * A hand-driven lifecycle for CameraX. The constructor leaves it in CREATED, and each method below
 * accepts only one starting state.
 */
public final class CameraXLifecycle implements LifecycleOwner {
    /**
     * Passing this makes the registry report this object as its owner. Observers added through
     * getLifecycle receive each transition set here.
     */
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    public CameraXLifecycle() {
        super();
        com.zoho.zlog.Log.d("Error", "init" + mLifecycleRegistry.getCurrentState());
        mLifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
        // From this state only start, startAndResume or destroy pass their guards.
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }
    public final void destroy() {
        com.zoho.zlog.Log.d("Error", "destroy" + mLifecycleRegistry.getCurrentState());
        com.zoho.zlog.Log.d("Error", "destroy   " + (mLifecycleRegistry.getCurrentState() != Lifecycle.State.CREATED));
        // DESTROYED is only reached from CREATED. After it, no method here has a matching guard.
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.CREATED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        } else {
            CoroutineErrors.error("Invalid state transition.");
        }
    }
    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * Delegates to the registry; the count drops as observers are removed.
     */
    public final int getObserverCount() {
        return mLifecycleRegistry.getObserverCount();
    }
    /**
     * Goes from RESUMED down to CREATED in two dispatched steps. From STARTED it does not move, so
     * onStop is the call for that case.
     */
    public final void pauseAndStop() {
        com.zoho.zlog.Log.d("Error", "pauseAndStop" + mLifecycleRegistry.getCurrentState());
        // Steps down through STARTED so each transition is dispatched to observers in order.
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.RESUMED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
            mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        } else {
            CoroutineErrors.error("Invalid state transition.");
        }
    }

    /**
     * Moves CREATED to STARTED only, and a later onResumed takes it to RESUMED. A second call
     * finds STARTED, so it goes to the error branch and nothing changes.
     */
    public final void onStart() {
        com.zoho.zlog.Log.d("Error", "start" + mLifecycleRegistry.getCurrentState());
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.CREATED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        } else {
            CoroutineErrors.error("Invalid state transition.");
        }
    }

    /**
     * Works only from STARTED, so onStart or an earlier onPause must come first.
     */
    public final void onResumed() {
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.STARTED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        } else {
            CoroutineErrors.error("Invalid state transition.");
        }
    }

    /**
     * Undoes onResumed and leaves the lifecycle at STARTED, from which onResumed or onStop may
     * follow.
     */
    public final void onPause() {
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.RESUMED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        } else {
            CoroutineErrors.error("Invalid state transition.");
        }
    }

    /**
     * Example: from CREATED, observers see ON_START and then ON_RESUME. From STARTED nothing
     * moves, even though only one step would remain.
     */
    public final void startAndResume() {
        com.zoho.zlog.Log.d("Error", "startAndResume" + mLifecycleRegistry.getCurrentState());
        com.zoho.zlog.Log.d("Error", "startAndResume     " + (mLifecycleRegistry.getCurrentState() != Lifecycle.State.CREATED));
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.CREATED) {
            // Steps through STARTED before RESUMED, the reverse of pauseAndStop.
            mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
            mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        } else {
            CoroutineErrors.error("Invalid state transition.");
        }
    }
    /** Steps down to CREATED (through STARTED when resumed); already CREATED stays as it is. */
    public final void onStop() {
        com.zoho.zlog.Log.d("Error", "stop" + mLifecycleRegistry.getCurrentState());
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.RESUMED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
        // This check runs after the step above, so a RESUMED start falls through here as well and
        // ends at CREATED.
        if (mLifecycleRegistry.getCurrentState() == Lifecycle.State.STARTED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        } else if (mLifecycleRegistry.getCurrentState() != Lifecycle.State.CREATED) {
            CoroutineErrors.error("Invalid state transition.");
        }
    }
}
