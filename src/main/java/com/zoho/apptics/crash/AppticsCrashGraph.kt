/*
 * Holds the crash module's lazily built, process-wide singletons, plus a launch flag that is
 * passed along when each crash is recorded.
 */
package com.zoho.apptics.crash

internal object AppticsCrashGraph {


    val crashTracker by lazy{
        AppticsCrashListener(AppticsCrashTracker.context)
    }


    val activityLifeCycle: AppticsActivityLifeCycle by lazy {
        AppticsActivityLifeCycle()
    }

    var isLaunching=false


}
