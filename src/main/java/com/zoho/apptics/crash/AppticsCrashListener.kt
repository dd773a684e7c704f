/*
 * A crash callback that runs on the IO dispatcher. It records an uncaught throwable through the
 * crash tracker's exception manager, then schedules a data sync.
 */
package com.zoho.apptics.crash

import android.content.Context
import com.zoho.apptics.core.exceptions.AppticsCrashCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppticsCrashListener(private val context: Context) : AppticsCrashCallback {



    override suspend fun onAppCrash(thread: Thread, e: Throwable) {

        withContext(Dispatchers.IO) {
            try {
                try {
                    // A throwable of the React Native JavascriptException class is skipped without
                    // being recorded. When that class is not on the classpath, the lookup throws,
                    // the exception is ignored, and every throwable is recorded.
                    val unityException = Class.forName("com.facebook.react.common.JavascriptException")
                    if (unityException.isInstance(e)) {
                        return@withContext
                    }

                } catch (unityEx: ClassNotFoundException) {
                    //Ignoring this intentionally
                }

                AppticsCrashTracker.run {
                    exceptionController.recordCrash(
                        StackTrace.buildException(e),
                        false,
                        attemptInstantSync,
                        AppticsCrashGraph.isLaunching
                    )
                }

            } catch (ignored: Throwable) {
                // Any failure while building or recording the crash ends the handler, so no sync
                // is scheduled after a failed record.
                return@withContext
            }
            // Failures while scheduling the sync are swallowed, because recordCrash has already
            // returned by this point.
            try {
                AppticsCrashTracker.scheduleDataSyncJob()
            } catch (ignored: Throwable) {
            }

        }


    }
}
