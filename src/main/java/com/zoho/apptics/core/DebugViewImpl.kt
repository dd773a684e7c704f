/*
 * Runs a periodic flush while debug view is enabled. launchSyncTimer starts a coroutine on the IO
 * dispatcher that collects timerFlow and calls Apptics.flush on each tick. cancelTimer stops it
 * through the shared timerJob field.
 */
package com.zoho.apptics.core

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

class DebugViewImpl : DebugView {

    private var timerJob: Job? = null
    /**
     * Waits 15 seconds before the first tick, so nothing is flushed at launch. It keeps ticking
     * every 15 seconds until the collecting coroutine is cancelled.
     */
    private val timerFlow = flow {
        delay(15.seconds)
        while (coroutineContext.isActive) {
            emit(Unit)
            delay(15.seconds)
        }
    }

    override fun cancelTimer() {
        DebugLogger.debug("Apptics DebugView Sync cancelled")
        timerJob?.cancel()
        timerJob = null
    }


    override fun launchSyncTimer() {
        if (!AppticsModule.isDebugViewEnabled) {
            DebugLogger.debug("Apptics DebugView not enabled.")
            return
        }
        timerJob =
            CoroutineScope(Dispatchers.IO).launch {
                DebugLogger.debug("Apptics DebugView enabled")
                timerFlow.collectLatest {
                    DebugLogger.debug("Apptics DebugView Sync started")
                    Apptics.flush()
                }
            }
    }
}
