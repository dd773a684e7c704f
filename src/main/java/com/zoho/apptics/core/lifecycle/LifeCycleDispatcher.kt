/*
 * Turns Android activity and fragment lifecycle callbacks into app-level foreground and background
 * events and passes them to the listener lists held in AppticsModule. init registers activity
 * callbacks on the Application, and every resume goes through onLaunch. When the app moves into
 * the foreground, onLaunch starts the module-update fetch and sync on the worker dispatcher,
 * records the session start time and battery level, and dispatches app ON_START. A pause sets a
 * flag and waits 500 ms on the main dispatcher; if no resume has cleared the flag by then, it
 * dispatches app ON_STOP, flushes engagements and schedules work.
 */
package com.zoho.apptics.core.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.DebugView
import com.zoho.apptics.core.getBatteryLevel
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.isDebugViewEnabled
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdates
import com.zoho.apptics.core.sync.SyncManager

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LifeCycleDispatcher(
    private val context: Context,
    private val appticsEngagementManager: EngagementManager,
    private val appticsModuleUpdates: AppticsModuleUpdates,
    private val syncManager: SyncManager,
    private val debugViewImpl: DebugView,
    private val workerDispatcher: CoroutineDispatcher = Dispatchers.IO,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    /**
     * Set on each resume and cleared on each pause; the weak reference does not keep the activity
     * alive.
     */
    var currentActivity: WeakReference<Activity>? = null
    var isInForeground = false
        private set
    /**
     * Set the first time onLaunch sees the move into the foreground and never reset here, so the
     * pause path uses it only when no launch was ever seen.
     */
    private var isOnStartDispatched = false
    /**
     * Starts true and is cleared by every resume, which lets the delayed pause check tell whether
     * another activity resumed in the meantime.
     */
    private var isInPausedState = true


    private fun onLaunch(activity: Activity) {
        currentActivity = WeakReference(activity)
        isInPausedState = false
        val wasInForeground = isInForeground
        isInForeground = true
        // Only a resume after being in the background starts a session; moving between activities
        // keeps isInForeground true, so sync and app ON_START are not repeated.
        if (wasInForeground.not()) {
            CoroutineScope(workerDispatcher).launch {
                appticsModuleUpdates.fetchAndDispatchUpdates()
                syncManager.doSync()
            }
            AppticsModule.sessionStartTime = getCurrentTime()
            AppticsModule.batteryLevelIn = getBatteryLevel(activity)
            isOnStartDispatched = true
            AppticsModule.isDebugViewEnabled = isDebugViewEnabled(activity)
            dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_START)
            debugViewImpl.launchSyncTimer()
        }
        // Activity ON_START goes out on every resume, even when no app-level event does.
        dispatchActivityLifeCycleEvent(ActivityLifeCycleEvents.ON_START, activity)
    }

    private fun registerFragmentCallBack(activity: Activity) {
        // For an activity that is not an AppCompatActivity, the cast throws and the error is
        // logged, so that activity gets no fragment events. The trailing true also registers the
        // callbacks for nested child fragments.
        try {
            (activity as AppCompatActivity).supportFragmentManager.registerFragmentLifecycleCallbacks(
                object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentPaused(
                        fm: FragmentManager,
                        f: Fragment
                    ) {
                        super.onFragmentPaused(fm, f)
                        dispatchFragmentLifeCycleEvent(FragmentLifeCycleEvents.ON_STOP, f)
                    }

                    override fun onFragmentResumed(
                        fm: FragmentManager,
                        f: Fragment
                    ) {
                        super.onFragmentResumed(fm, f)
                        dispatchFragmentLifeCycleEvent(FragmentLifeCycleEvents.ON_START, f)
                    }
                },
                true
            )
        } catch (e: Exception) {
            DebugLogger.error("AppticsLifeCycleDispatcher", e)
        }
    }


    internal fun dispatchActivityLifeCycleEvent(
        events: ActivityLifeCycleEvents,
        activity: Activity
    ) {
        AppticsModule.activityLifecycleListeners.forEach {
            it.onLifeCycleEvent(events, activity)
        }
    }

    internal fun dispatchAppLifeCycleEvent(events: AppLifeCycleEvents) {
        AppticsModule.appLifecycleListeners.forEach {
            it.onLifeCycleEvent(events)
        }
    }

    internal fun dispatchFragmentLifeCycleEvent(
        events: FragmentLifeCycleEvents,
        fragment: Fragment
    ) {
        AppticsModule.fragmentLifeCycleListener.forEach {
            it.onLifeCycleEvent(events, fragment)
        }
    }

    fun init(activity: Activity?) {

        // With a null activity, foreground state is first set by the next onActivityResumed.
        if (activity != null) {
            onLaunch(activity)
        }

        (context as Application).registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                registerFragmentCallBack(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {
                isInPausedState = true
                CoroutineScope(mainDispatcher).launch {
                    // For example, if activity A pauses and activity B resumes 200 ms later, the
                    // flag is false when the delay ends, so no app ON_STOP fires. With no resume,
                    // it fires after 500 ms.
                    delay(500)
                    if (isInPausedState) {
                        // A stop without any recorded start first sends ON_START, so listeners
                        // always see a start before the stop.
                        if (isOnStartDispatched.not()) {
                            dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_START)
                            isInForeground = true
                        }
                        if (isInForeground) {
                            isInForeground = false
                            dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_STOP)
                            debugViewImpl.cancelTimer()
                            appticsEngagementManager.processInMemEngagements()
                            AppticsModule.scheduleWork()
                            // A zero session start time marks that no session is running until the
                            // next onLaunch sets it again.
                            AppticsModule.sessionStartTime = 0L
                        }
                    }
                }
                // Activity ON_STOP is sent at once, without waiting for the delayed app-level
                // check.
                dispatchActivityLifeCycleEvent(ActivityLifeCycleEvents.ON_STOP, activity)
                currentActivity = null
            }

            override fun onActivityResumed(activity: Activity) {
                onLaunch(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }
        })
    }
}
