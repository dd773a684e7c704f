/*
 * Tracks whether the app as a whole is in the foreground through one ForegroundKt instance
 * registered for the Application's activity lifecycle callbacks. A resume marks the app foreground
 * at once and tells each Listener if it had been in the background. A pause only schedules a check
 * on the main thread CHECK_DELAY milliseconds later. That check marks the app background if no
 * activity resumed in the meantime or if any listener reports an expired app lock session.
 */
package com.zoho.bcr.applock

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class ForegroundKt private constructor() : Application.ActivityLifecycleCallbacks {
    private var isForeground = false
    private var paused = true
    private var appPaused: Boolean
    private var appSessionExpired: Boolean
    /**
     * Copy-on-write list: each loop below walks a snapshot, so a listener added during a callback
     * does not disturb that loop.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()
    private var check: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * True as soon as any listener reports an expired session; with no listeners it is false.
     */
    private val sessionExpired: Boolean
        get() {
            for (listener in listeners) {
                if (listener.appLockSessionExpired) {
                    return true
                }
            }
            return false
        }

    interface Listener {
        fun onBecameForeground(activity: Activity)
        fun onBecameBackground(activity: Activity)
        val appLockSessionExpired: Boolean
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * Defers the background check by CHECK_DELAY; a resume in between keeps the app in foreground
     * unless the app lock session has expired.
     */
    override fun onActivityPaused(activity: Activity) {
        paused = true
        appPaused = false
        // Drops the check still pending from an earlier pause, so at most one check is pending and
        // it belongs to the latest paused activity.
        if (check != null) {
            handler.removeCallbacks(check!!)
            check = null
        }
        check = Runnable { notifyBackground(this@ForegroundKt, activity) }
        handler.postDelayed((check)!!, CHECK_DELAY)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
        // Read before isForeground is set, so listeners hear only the switch from background; the
        // first resume after start always counts because isForeground starts false.
        val wasBackground = !isForeground
        isForeground = true
        appPaused = true
        if (wasBackground) {
            Log.i(TAG, "went foreground " + activity.javaClass.canonicalName)
            for (listener in listeners) {
                // Each listener is guarded, so one that throws does not stop the rest from being
                // told.
                try {
                    listener.onBecameForeground(activity)
                } catch (exc: Exception) {
                    Log.e(TAG, "Listener threw exception!", exc)
                }
            }
        } else {
            Log.i(TAG, "still foreground 1" + activity.javaClass.canonicalName)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    companion object {
        private val CHECK_DELAY = 300L
        private val TAG = ForegroundKt::class.java.name
        private var instance: ForegroundKt? = null

        fun get(application: Application): ForegroundKt? {
            if (instance == null) {
                init(application)
            }
            return instance
        }

        /**
         * Creates and registers the instance only once; later calls return it without registering
         * again.
         */
        fun init(application: Application): ForegroundKt {
            if (instance == null) {
                instance = ForegroundKt()
                application.registerActivityLifecycleCallbacks(instance)
            }
            return instance!!
        }

        private fun notifyBackground(kt: ForegroundKt, activity: Activity) {
            // Example: A pauses at 0 ms and B resumes at 100 ms, setting paused to false, so at
            // 300 ms the check logs still foreground. If a listener had reported an expired
            // session, the app would be marked background anyway, and the next resume would fire
            // onBecameForeground again.
            if (kt.sessionExpired || (kt.isForeground && kt.paused)) {
                kt.isForeground = false
                Log.i(TAG, "went background " + activity.javaClass.canonicalName)
                for (listener in kt.listeners) {
                    try {
                        listener.onBecameBackground(activity)
                    } catch (exc: Exception) {
                        Log.e(TAG, "Listener threw exception!", exc)
                    }
                }
            } else {
                Log.i(TAG, "still foreground " + activity.javaClass.canonicalName)
            }
        }
    }

    init {
        appPaused = true
        appSessionExpired = true
    }
}
