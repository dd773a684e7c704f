/*
 * Acts as the crash-tracker module that reports ANRs. init looks at how the process last exited
 * and, if that exit was an ANR, passes a built stack trace to the ANR manager. The module
 * registers no lifecycle callbacks, and its onInit is empty.
 */
package com.zoho.apptics.crash

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.exceptions.ANRManager
import org.json.JSONObject

object AppticsANRTracker : AppticsModule() {
    /**
     * Reads anrManager at first use rather than when the object is created.
     */
    private val anrManagerController: ANRManager by lazy {
        anrManager
    }
    internal var anrTrackingEnableStatus = false
        private set
    var customProperties: JSONObject? = null
        private set

    @RequiresApi(Build.VERSION_CODES.R)
    internal fun init(context: Context) {
        DebugLogger.debug("AppticsCrashTracker - ANR has been initialized.")
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for up to ten recent exit records for this package, with pid 0 matching any
        // process. Only the first entry, the most recent, is examined.
        val exitReasons =  activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 10)
        if(exitReasons.isNotEmpty()) {
            val exit = exitReasons[0]
            if(exit.reason == ApplicationExitInfo.REASON_ANR) {
                DebugLogger.debug("AppticsCrashTracker - ANR captured.")
                // The ANR is recorded only when StackTrace.buildANR returns a value.
                StackTrace.buildANR(exit, exit.timestamp, exit.description)?.let { anrManagerController.recordANR(it, exit.timestamp) }
            }
        }
    }

    override fun onInit() {

    }

    override val moduleActivityLifeCycle: Nothing?
        get() = null

    override val moduleAppLifeCycle: Nothing?
        get() = null

    override val moduleFragmentLifeCycle: Nothing?
        get() = null

    override val moduleName: AppticsModule.Modules
        get() = AppticsModule.Modules.CRASH_TRACKER

    fun getCurrentActivityName(): String {
        val currentActivity: Activity? = this.currentActivity
        // Falls back to an empty string when no activity is current or its class has no canonical
        // name, as with an anonymous class.
        return if(currentActivity!=null) currentActivity::class.java.canonicalName ?: "" else ""
    }
}
