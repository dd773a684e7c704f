/*
 * A singleton crash-tracking module. On init it registers the crash listener as a crash observer.
 * On Android 11 and newer it also reads the most recent process exit reason and records it when it
 * was an ANR. Both steps are gated by flags that start as true. Custom properties are read under a
 * lock. The current activity's name is passed to StackTrace, which uses it when building crash and
 * ANR JSON.
 */
package com.zoho.apptics.crash

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.exceptions.ExceptionManager
import org.json.JSONObject

object AppticsCrashTracker : AppticsModule() {

    private var _customProperties: JSONObject? = null

    internal val exceptionController: ExceptionManager by lazy {
        exceptionManager
    }

    /**
     * The listener passes this to recordCrash. Only this object can change it.
     */
    var attemptInstantSync = false
        private set

    private var automaticCrashTrackingStatus = true
    private var anrTrackingStatus = true

    private fun configureCrashObserver(autoTracking: Boolean) {
        if (autoTracking) {
            addCrashObserver(AppticsCrashGraph.crashTracker)

        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun initANRTracking() {
        DebugLogger.debug("AppticsCrashTracker - ANR has been initialized.")
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Fetches up to 10 past exit records for this package. A pid of 0 matches every process.
        val applicationExitInfoList =
            activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 10)

        if (applicationExitInfoList.isNotEmpty()) {
            // The list is ordered newest first, so only the last exit is checked. Older ANRs
            // further down the list are ignored.
            val current = applicationExitInfoList[0]

            if (current.reason == ApplicationExitInfo.REASON_ANR) {

                val anrJSON = StackTrace.buildANR(
                    exitInfo = current,
                    timestamp = current.timestamp,
                    exitDescription = current.description)

                // Null means no trace could be read from the exit record, so nothing is recorded.
                if (anrJSON == null) {
                    DebugLogger.debug("AppticsCrash Tracker - ANR is not available from ApplicationExitInfo.")
                    return
                }

                DebugLogger.debug("AppticsCrash Tracker - ANR JSON: $anrJSON")

                anrManager.recordANR(anrJSON, current.timestamp)

                DebugLogger.debug("AppticsCrashTracker - ANR captured.")

            } else {
                DebugLogger.debug("AppticsCrash Tracker - No ANR found in ExitInfo.")
            }

        }
    }

    val customProperties: JSONObject?
        get() {
            synchronized(lock) {
                return _customProperties
            }
        }


    /**
     * Returns an empty string when there is no current activity or when its class has no canonical
     * name, as with an anonymous class.
     */
    internal fun getCurrentActivityName(): String {
        return currentActivity?.javaClass?.canonicalName
            ?: ""

    }

    override val moduleName: Modules
        get() = Modules.CRASH_TRACKER

    override val moduleAppLifeCycle: Nothing?
        get() = null
    override val moduleFragmentLifeCycle: Nothing?
        get() = null
    override val moduleActivityLifeCycle: AppticsActivityLifeCycle
        get() = AppticsCrashGraph.activityLifeCycle

    override fun onInit() {
        this.also {
            configureCrashObserver(automaticCrashTrackingStatus)
            if (anrTrackingStatus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    initANRTracking()
                }
            }
        }
    }

    internal fun scheduleDataSyncJob() {
        scheduleWork()
    }





    /**
     * The monitor used when reading _customProperties.
     */
    private val lock = Any()

}
