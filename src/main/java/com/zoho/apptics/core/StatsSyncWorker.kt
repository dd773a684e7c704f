/*
 * Runs a background stats sync through WorkManager; when the core graph is not yet set up, the
 * worker first supplies the context and the debug-view flag.
 */
package com.zoho.apptics.core

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.zoho.apptics.core.di.AppticsCoreGraph

internal class StatsSyncWorker(private val context: Context, private val workerParams: WorkerParameters) : CoroutineWorker(context, workerParams){
    override suspend fun doWork(): ListenableWorker.Result {
        if(!AppticsCoreGraph.isInitialized()){
            AppticsCoreGraph.appContext = context
            AppticsModule.isDebugViewEnabled = isDebugViewEnabled(context)
        }
        val isSynced = AppticsCoreGraph.syncManager.doSync()
        // A failed sync returns retry, so WorkManager schedules the work again.
        return if (isSynced) Result.success() else Result.retry()
    }
}
