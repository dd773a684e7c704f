/*
 * Installs itself as the default uncaught-exception handler when constructed, then reports each
 * crash to the registered callbacks in order. After that it passes the crash to the earlier
 * handler or kills the process. A non-blocking mutex check lets only one crash through at a time.
 */
package com.zoho.apptics.core.exceptions

import android.os.Process
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

internal class AppticsUncaughtExceptionHandler(
    private val systemExceptionHandler: Thread.UncaughtExceptionHandler?
) :
    Thread.UncaughtExceptionHandler {

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private val crashCallbacks = ArrayList<AppticsCrashCallback>()
    private val mutex = Mutex()

    fun addCrashListener(callback: AppticsCrashCallback) {
        crashCallbacks.add(callback)
    }

    override fun uncaughtException(thread: Thread, e: Throwable) = runBlocking {
        // Only one crash is handled; crashes arriving while it is being handled are ignored.
        if (mutex.tryLock()) {
            try {
                for (callback in crashCallbacks) {
                    callback.onAppCrash(thread, e)
                }

                // When there is no earlier handler, or that handler is another instance of this
                // class, the process is killed instead, which avoids calling back into this type.
                systemExceptionHandler
                    ?.takeIf { it !is AppticsUncaughtExceptionHandler }
                    ?.uncaughtException(thread, e)
                    ?: Process.killProcess(Process.myPid())
            } finally {
                mutex.unlock()
            }
        }
    }
}
