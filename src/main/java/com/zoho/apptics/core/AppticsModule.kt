/*
 * Gives SDK modules a common base that ties them to the shared core graph: each subclass declares
 * its Modules entry and optional lifecycle listeners, and initModule runs one-time core setup
 * before calling the subclass's onInit. The companion object holds process-wide state shared by
 * all modules, such as the registry read by getModuleId, listener lists that skip duplicates,
 * display and tracking settings, and flags backed by the core preferences. Device readings such as
 * battery and network are fetched again from the application context on each read. scheduleWork
 * enqueues one named stats sync job that replaces any pending one.
 */
package com.zoho.apptics.core

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.device.DeviceOrientations
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.exceptions.ANRManager
import com.zoho.apptics.core.exceptions.AppticsCrashCallback
import com.zoho.apptics.core.exceptions.ExceptionManager
import com.zoho.apptics.core.feedback.IZAFeedbackManager
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener
import com.zoho.apptics.core.remotelogging.RemoteLogsManager
import com.zoho.apptics.pns.ZANotificationIdReceiver

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.sync.Mutex

/**
 * All the Apptics modules extends AppticsModule. AppticsModule creates single interface to talk
 * to apptics core by all Apptics modules.
 */
abstract class AppticsModule {

    /**
     * All the modules exposed through sdk are defined into this enum.
     */
    enum class Modules(val moduleId: Int, val key: String, val prefFileName: String) {
        /**
         * Do not change these values
         */
        ANALYTICS(-1, "", "analytics_settings"),
        CRASH_TRACKER(-1, "", "apptics_crash_settings"),
        IN_APP_FEEDBACK(-1, "", "feedback_settings"),
        QUARTZ(-1, "", ""),

        /**
         * Do not change the values except prefFileName
         */
        IN_APP_UPDATE(3, "appupdate", "appticsAppUpdateFileName"),
        IN_APP_RATING(1, "rateus", "inAppRatingsSettings"),
        REMOTE_CONFIG(2, "remoteconfig", "rc_settings"),
        CROSS_PROMOTION(7, "crosspromo", ""),
        LOGGER(-1, "", ""),
        PUSH_NOTIFICATION(-1, "", "");
    }

    companion object {

        /**
         * Modules compare equal by moduleName, so this set holds at most one module per Modules
         * entry.
         */
        internal val modulesRegistry = mutableSetOf<AppticsModule>()
        /**
         * Flips to true on the first initModule call, so the core setup in that method runs only
         * once however many modules initialize.
         */
        private val isInitialized = AtomicBoolean(false)

        private val initMutex = Mutex()

        private val lock = Any()

        /**
         * Filled through the add methods below, which skip a listener already present by equals,
         * so registering the same listener twice leaves one entry.
         */
        internal val appLifecycleListeners = ArrayList<AppLifeCycleListener>()
        internal val activityLifecycleListeners = ArrayList<ActivityLifeCycleListener>()
        internal val fragmentLifeCycleListener = ArrayList<FragmentLifeCycleListener>()

        var singleAppRecordingState = true
            private set

        var isDebugViewEnabled = false
            internal set

        var dynamicTheming = false
            private set
        var localDataEncryption = false
            private set
        var statusBarAppearance = false
            internal set
        var locale: Locale? = null
            private set
        var themeRes = 0
            private set
        var popupThemeRes = 0
            private set
        /**
         * Set in initModule from getDefaultTrackingState; only the value 1 leads to a tracked
         * starting state, anything else leads to -1.
         */
        private var defaultTrackingStatus = -1
        /**
         * Set in initModule from getAnonymityType; a nonzero value combined with default tracking
         * 1 yields starting state 4 instead of 1.
         */
        var anonymityType = -1
            private set

        var batteryLevelIn = 0
            internal set
        var sessionStartTime = 0L
            internal set

        /**
         * Each of these getters calls into the application context on every read rather than
         * caching, so two reads in a row can return different values.
         */
        val batteryLevel: Int
            get() = getBatteryLevel(AppticsCoreGraph.appContext)

        val edgeStatus: String
            get() = getEdgeStatus(AppticsCoreGraph.appContext)

        val networkStatus: Int
            get() = getNetworkStatus(AppticsCoreGraph.appContext)

        val orientation: DeviceOrientations
            get() = getOrientation(AppticsCoreGraph.appContext)

        val serviceProvider: String
            get() = getServiceProvider(AppticsCoreGraph.appContext)

        val totalRAM: String
            get() = getTotalRAM(AppticsCoreGraph.appContext)

        val isConnected: Boolean
            get() = isConnected(AppticsCoreGraph.appContext)

        val showLogState: Boolean
            get() = getShowLog()

        fun getROM(): String {
            return getTotalROM()
        }

        /**
         * Stored in the core preferences and read as true when never written; the setter uses
         * apply, so later reads see the new value at once while the disk write happens in the
         * background.
         */
        var engagementTrackingStatus: Boolean
            get() = AppticsCoreGraph.corePreference.getBoolean("engagement_tracking_status", true)
            set(value) {
                AppticsCoreGraph.corePreference.edit().putBoolean("engagement_tracking_status", value).apply()
            }

        var errorTrackingStatus: Boolean
            get() = AppticsCoreGraph.corePreference.getBoolean("error_tracking_status", true)
            set(value) {
                AppticsCoreGraph.corePreference.edit().putBoolean("error_tracking_status", value).apply()
            }

        /**
         * Read as false until something stores true.
         */
        var isCurrentVersionArchived: Boolean
            get() = AppticsCoreGraph.corePreference.getBoolean("is_version_archived", false)
            set(value) {
                AppticsCoreGraph.corePreference.edit().putBoolean("is_version_archived", value).apply()
            }

        /**
         * Passing null leaves the stored zone untouched, so once a zone is saved this setter
         * cannot clear it.
         */
        var timeZoneString: String?
            get() = AppticsCoreGraph.corePreference.getString("timezone_pref", null)
            set(value) {
                if (value != null) {
                    AppticsCoreGraph.corePreference.edit().putString("timezone_pref", value).apply()
                }
            }

        internal fun addActivityLifecycleListener(listener: ActivityLifeCycleListener) {
            if (!activityLifecycleListeners.contains(listener)) {
                activityLifecycleListeners.add(listener)
            }
        }

        internal fun addAppLifecyleListener(listener: AppLifeCycleListener) {
            if (!appLifecycleListeners.contains(listener)) {
                appLifecycleListeners.add(listener)
            }
        }

        internal fun addFragmentLifeCycleListener(listener: FragmentLifeCycleListener) {
            if (!fragmentLifeCycleListener.contains(listener)) {
                fragmentLifeCycleListener.add(listener)
            }
        }

        /**
         * Returns the entry's moduleId only when a module with that entry is registered, else
         * null; for example REMOTE_CONFIG gives 2 once registered, while a registered ANALYTICS
         * gives -1 rather than null.
         */
        fun getModuleId(module: Modules): Int? {
            val res = modulesRegistry.find { it.moduleName == module }
            return if (res != null) module.moduleId else null
        }

        internal fun scheduleWork() {
            try {
                // The job waits until the battery is not low and a network is connected, starts at
                // least five minutes after enqueueing, and on retry backs off exponentially
                // starting from 60 minutes.
                val constraints = Constraints.Builder()
                    .setRequiresBatteryNotLow(true)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val scheduleWork =
                    OneTimeWorkRequest.Builder(StatsSyncWorker::class.java)
                        .setConstraints(constraints)
                        .setInitialDelay(5, TimeUnit.MINUTES)
                        .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            60L, TimeUnit.MINUTES
                        )
                        .addTag("AppticsStatsSync")
                        .build()
                // Enqueued under a unique name with REPLACE, so calling this again cancels a
                // pending sync and restarts the five-minute delay.
                WorkManager.getInstance(AppticsCoreGraph.appContext)
                    .enqueueUniqueWork("AppticsStatsSync", ExistingWorkPolicy.REPLACE, scheduleWork)
            } catch (ex: IllegalStateException) {
                // WorkManager isn't properly initialized.
                DebugLogger.error("AppticsModule", ex)
            }
        }

    }

    /**
     * Null when the module has nothing to listen for at that level.
     */
    abstract val moduleAppLifeCycle: AppLifeCycleListener?

    abstract val moduleActivityLifeCycle: ActivityLifeCycleListener?

    abstract val moduleFragmentLifeCycle: FragmentLifeCycleListener?

    abstract val moduleName: Modules

    /**
     * Managers are taken from the core graph on first read, not when the module is built, so the
     * graph is not touched until a subclass uses one.
     */
    protected val anrManager: ANRManager by lazy {
        AppticsCoreGraph.appticsANRManager
    }

    protected val engagementManager: EngagementManager by lazy {
        AppticsCoreGraph.appticsEngagementManager
    }

    val exceptionManager: ExceptionManager by lazy {
        AppticsCoreGraph.appticsExceptionManager
    }

    private val feedbackManager: IZAFeedbackManager by lazy {
        AppticsCoreGraph.appticsFeedbackManager
    }

    private val remoteLogsManager: RemoteLogsManager by lazy {
        AppticsCoreGraph.remoteLogsManager
    }

    private val notificationIdReceiver: ZANotificationIdReceiver by lazy {
        AppticsCoreGraph.appticsPushManager
    }

    abstract fun onInit()


    /**
     * Subclasses add crash callbacks to the same shared uncaught-exception handler that initModule
     * registers the core crash listener on.
     */
    protected fun addCrashObserver(callback: AppticsCrashCallback) {
        AppticsCoreGraph.appticsUncaughtExceptionHandler.addCrashListener(callback)
    }

    /**
     * Two modules are equal when they declare the same Modules entry, whatever their classes;
     * hashCode below uses the same field so set lookups agree with this.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && (other is AppticsModule) && other.moduleName == this.moduleName
    }

    override fun hashCode(): Int {
        return moduleName.hashCode()
    }

    val context: Context
        get() = AppticsCoreGraph.appContext

    /**
     * Null when no activity is tracked or the held reference no longer points to one.
     */
    protected val currentActivity : Activity?
        get() = AppticsCoreGraph.appticsLifeCycleDispatcher.currentActivity?.get()

    /**
     * Opened on first read, using the file name from this module's Modules entry.
     */
    val preference: SharedPreferences by lazy {
        getSharedPref(context, moduleName.prefFileName)
    }

    /**
     * Every call runs onInit for this module; only the first call across all modules also runs the
     * core setup, guarded by getAndSet.
     */
    internal fun initModule(activity: Activity?) {
        if (!isInitialized.getAndSet(true)) {
            AppticsCoreGraph.appticsDeviceManager.init()
            AppticsCoreGraph.appticsUserManager.init()
            AppticsCoreGraph.appticsUncaughtExceptionHandler.addCrashListener(AppticsCoreGraph.crashListener)
            AppticsCoreGraph.appticsLifeCycleDispatcher.init(activity)
            defaultTrackingStatus = getDefaultTrackingState(context)
            anonymityType = getAnonymityType(context)
            val deviceTrackingState = AppticsCoreGraph.appticsDeviceTrackingState
            // -2 means no tracking state has been stored for this device yet
            if (deviceTrackingState.currentTrackingState == -2) {
                // Worked cases: default 1 with anonymity 0 gives 1, default 1 with any other
                // anonymity gives 4, and any other default gives -1; a state already stored is
                // left as it is.
                deviceTrackingState.currentTrackingState =
                    if (defaultTrackingStatus == 1) {
                        if (anonymityType != 0) {
                            4
                        } else 1
                    } else {
                        -1
                    }
            }
        }
        // Sits outside the once-only block, so each module still gets its own setup when
        // initModule is called for it.
        onInit()
    }

}
