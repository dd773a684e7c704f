/*
 * Runs one sync pass on the IO dispatcher. Nothing happens while AppticsModule reports no
 * connection. Otherwise module updates, engagements, crashes, non-fatals, logs, notification
 * registration and stats, and device tracking state sync in that order.
 */
package com.zoho.apptics.core.sync

import android.content.SharedPreferences
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.exceptions.ExceptionManager
import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdates
import com.zoho.apptics.core.remotelogging.RemoteLogsManager
import com.zoho.apptics.pns.ZANotificationIdReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SyncManagerImpl(
    private val preferences: SharedPreferences,
    private val deviceTrackingState: AppticsDeviceTrackingState,
    private val exceptionManager: ExceptionManager,
    private val engagementManager: EngagementManager,
    private val logsManager: RemoteLogsManager,
    private val appticsModuleUpdates: AppticsModuleUpdates,
    private val notificationRegistrar: ZANotificationIdReceiver
): SyncManager {
    override suspend fun doSync(): Boolean {
        return withContext(Dispatchers.IO) {
            // When offline, the pass returns false at once, so the caller sees data as still
            // pending.
            if(!AppticsModule.isConnected) return@withContext false
            /**
             * Add every sync as a separate function call here
             * Returns true only when no engagement or exception data is left unsynced
             */
            appticsModuleUpdates.fetchAndDispatchUpdates()
            engagementManager.syncEngagements()
            exceptionManager.syncCrash()
            exceptionManager.syncNonFatal()
            logsManager.syncLogs()
            notificationRegistrar.registerWithServer()
            notificationRegistrar.syncStats()
            deviceTrackingState.syncDeviceTrackingState()

            // Only engagement and exception data decide the result, so logs left unsynced still
            // allow true.
            return@withContext !engagementManager.isEngagementDataAvailable() && !exceptionManager.isExceptionDataAvailable()
        }
    }
}
