/*
 * Records ANRs by storing each incoming ANR JSON as a database row tied to the current device and
 * user, then uploading it at once and either deleting the row or marking the failure. recordANR
 * runs each record, send and update cycle on an IO coroutine under a mutex. addANR inserts the
 * row. sendANR wraps the upload in the auth protocol and bumps retry counters just before the
 * request. updateANRResponseWithDB settles the rows from the response. The atomic
 * previousSyncANRStatsTimestamp is set while preparing a send and read back by resetAttemptsANR
 * after an unknown-host failure.
 */
package com.zoho.apptics.core.exceptions

import android.content.Context

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserManager

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

internal class ANRManagerImpl(
    internal val context: Context,
    private val appticsDB: AppticsDBWrapper,
    private val appticsAuthProtocol: AppticsAuthProtocol,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsUserManager: AppticsUserManager,
    private val appticsDeviceTrackingState: AppticsDeviceTrackingState
) : ANRManager {

    /**
     * Held for the whole of recordANR's coroutine, so two ANRs recorded close together are
     * inserted, sent and settled one after the other, never interleaved.
     */
    private val anrMutex = Mutex()
    private val syncFailedThreshold = 3
    /**
     * Holds the first processed row's lastAttemptTimestamp as read before a send changes it; it is
     * 0 until the first sync prepares its data.
     */
    private val previousSyncANRStatsTimestamp: AtomicLong = AtomicLong(0L)

    /**
     * Returns null without inserting when crash tracking is off, the version is archived, error
     * tracking is off, no device row can be found, or the insert fails; otherwise returns the
     * stored stats carrying their new row id.
     */
    private suspend fun addANR(anrStatsJSONObject: JSONObject, timestamp: Long): ANRStats? {
        return withContext(Dispatchers.IO) {
            if (!appticsDeviceTrackingState.isCrashTrackingEnabled() || AppticsModule.isCurrentVersionArchived || !AppticsModule.errorTrackingStatus) {
                DebugLogger.debug("AppticsCrashTracker - The ANR Tracker has been disabled or app version was archived.")
                DebugLogger.debug("AppticsCrashTracker - Apptics Crash Tracker: ${appticsDeviceTrackingState.isCrashTrackingEnabled()}, Version Archived: ${AppticsModule.isCurrentVersionArchived}, Error Tracking Status: ${AppticsModule.errorTrackingStatus}")
                return@withContext null
            }
            var currentDeviceRowId = appticsDeviceManager.currentDeviceRowId
            // -1 means no cached device row; if the lookup also gives null, the ANR is dropped
            // because it cannot be stored without a device.
            if (currentDeviceRowId == -1) {
                appticsDeviceManager.getCurrentDeviceInfo()?.let { currentDeviceInfo ->
                    currentDeviceRowId = currentDeviceInfo.rowId
                } ?: return@withContext null
            }
            var currentUserRowId = appticsUserManager.currentUserRowId.get()
            // Unlike the device, a missing user is tolerated: the row id stays -1 and the ANR is
            // still stored.
            if (currentUserRowId == -1) {
                appticsUserManager.getCurrentUser()?.let { currentUserInfo ->
                    currentUserRowId = currentUserInfo.rowId
                }
            }
            // In tracking states 4 and 6 the ANR is stored without a user row.
            val currentTrackingState = appticsDeviceTrackingState.currentTrackingState
            val anrStats = ANRStats(
                currentDeviceRowId,
                if (currentTrackingState == 4 || currentTrackingState == 6) {
                    -1
                } else {
                    currentUserRowId
                },
                timestamp
            )
            anrStats.anrJson = anrStatsJSONObject.toString()
            anrStats.sessionStartTime = AppticsModule.sessionStartTime
            // The DAO's Long row id is narrowed to Int; a null result from safeDbCall ends addANR
            // with null, so recordANR sends nothing.
            val newRowId = safeDbCall(appticsDB) { appticsDB ->
                appticsDB.getANRDao()
                    .insert(anrStats)
            }?.toInt() ?: run {
                return@withContext null
            }
            DebugLogger.debug("AppticsCrashTracker - The ANR stats have been inserted into the database. Row ID: $newRowId")
            anrStats.rowId = newRowId
            anrStats
        }
    }

    /**
     * makeNetworkRequestWithAuth supplies the network, token, device and user info for the given
     * rows; inside it, counters are bumped, the request is built and sent, then the previous sync
     * time is written.
     */
    private suspend fun sendANR(
        anrJSONArray: JSONArray,
        deviceRowId: Int,
        userRowId: Int,
        processedRows: ArrayList<Int>
    ): AppticsResponse {
        return withContext(Dispatchers.IO) {
            appticsAuthProtocol.makeNetworkRequestWithAuth(
                deviceRowId,
                userRowId
            ) { network, accessToken, currentDeviceInfo, currentUserInfo ->
                val anrStatsData = updateAndGetANRStatsDataForSync(processedRows)
                // Taken before the network call and written as the previous sync time afterwards,
                // whatever the response was.
                val currentTime = getCurrentTime()
                // With a user, the device id, user id and a non-blank org id are sent; without
                // one, only the anonymous id identifies the device.
                val exceptionRequest = AppticsHttpService.sendExceptions(
                    isDebug = AppticsModule.isDebugViewEnabled,
                    exceptionPath = ExceptionManagerImpl.ExceptionType.ANR.value,
                    accessToken = "Bearer $accessToken",
                    appId = currentDeviceInfo.appticsMapId,
                    productId = currentDeviceInfo.appticsApid,
                    exceptionIdentifier = context.packageName,
                    deviceId = if (currentUserInfo != null) currentDeviceInfo.deviceId else null,
                    anonDeviceId = if (currentUserInfo == null) currentDeviceInfo.anonymousId else null,
                    customerGroupId = if (currentUserInfo != null && currentUserInfo.appticsOrgId.isNotBlank()) currentUserInfo.appticsOrgId else null,
                    userId = currentUserInfo?.appticsUserId,
                    body = buildExceptionPayload(anrJSONArray, currentDeviceInfo),
                    platform = getZsoId(),
                    appName = getProjectId(),
                    frameworkId = currentDeviceInfo.appticsFrameworkId,
                    appVersionId = currentDeviceInfo.appticsAppVersionId,
                    attemptCount = anrStatsData?.retryCount,
                    firstAttemptTime = anrStatsData?.firstAttemptTimestamp,
                    lastSessionStartTime = anrStatsData?.lastAttemptTimestamp
                )
                val response = network.callWith(request = exceptionRequest)
                updatePreviousSyncANRStatsTimestampToDatabase(processedRows, currentTime)
                response
            }
        }
    }

    /**
     * Builds {"meta": device meta, "exceptiondetails": array} and returns it gzipped as a string.
     */
    internal fun buildExceptionPayload(
        anrJSONArray: JSONArray,
        currentDeviceInfo: AppticsDeviceInfo
    ): String {
        val anrPayloadJson = JSONObject()
        anrPayloadJson.put("meta", currentDeviceInfo.asMetaJson())
        anrPayloadJson.put("exceptiondetails", anrJSONArray)
        return gzippedString(context, anrPayloadJson.toString())
    }

    /**
     * Success deletes the sent rows; any failure increments their sync-failed counter, and an
     * unknown-host failure also resets their attempts.
     */
    private suspend fun updateANRResponseWithDB(response: AppticsResponse, processedRows: ArrayList<Int>) {
        safeDbCall(appticsDB) { appticsDB ->
            if (response.isSuccess) {
                appticsDB.getANRDao()
                    .deleteANR(processedRows)
                DebugLogger.debug("AppticsCrashTracker - Sent ANRs have been cleared.")
            } else {
                appticsDB.getANRDao()
                    .updateSyncFailedCounter(processedRows)
                // resetAttemptsANR hands resetAttempt the last-attempt timestamp saved before this
                // send's counters were bumped.
                if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                    resetAttemptsANR(processedRows)
                }
                DebugLogger.debug("AppticsCrashTracker - Sync failed counter called. Crash process rows: $processedRows")
            }
        }
    }

    /**
     * Loads the rows, bumps each retry counter, saves them and returns the first row, whose
     * counters and timestamps fill the request's attempt fields; returns null when no rows are
     * found.
     */
    internal suspend fun updateAndGetANRStatsDataForSync(processedRows: ArrayList<Int>): ANRStats? {
        val anrStats = safeDbCall(appticsDB){ appticsDB ->
            appticsDB.getANRDao()
                .getANRs(processedRows)
        }
        if (anrStats.isNullOrEmpty()) {
            DebugLogger.debug("Non fatal with rowId $processedRows not found.")
            return null
        }

        val currentTime = getCurrentTime()

        // Only the first row's timestamp is kept, which is the only row in the single-row lists
        // passed from recordANR.
        updatePreviousSyncANRStatsTimestamp(anrStats.first().lastAttemptTimestamp)

        // A first attempt sets retryCount 0 to 1 and stamps firstAttemptTimestamp with now; a
        // later one, e.g. 2, becomes 3 and keeps its first timestamp.
        anrStats.forEach {
            if (it.retryCount == 0) {
                it.retryCount = 1
                it.firstAttemptTimestamp = currentTime
            } else {
                it.retryCount += 1
            }
        }

        // Writes the raised counters back before the request is sent.
        safeDbCall(appticsDB) { appticsDB ->
            appticsDB.getANRDao()
                .updateAll(anrStats)
        }
        return anrStats.first()
    }


    private fun updatePreviousSyncANRStatsTimestamp(lastAttemptTimestamp: Long) {
        previousSyncANRStatsTimestamp.set(lastAttemptTimestamp)
    }

    private fun getPreviousSyncANRStatsTimestamp():  Long {
        return previousSyncANRStatsTimestamp.get()
    }

    /**
     * Passes the saved previous-sync timestamp along with the rows to the DAO's resetAttempt.
     */
    internal suspend fun resetAttemptsANR(processedRows: ArrayList<Int>) {
        safeDbCall(appticsDB) { appticsDB ->
            appticsDB.getANRDao().resetAttempt(
                processedRows,
                getPreviousSyncANRStatsTimestamp()
            )
            DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $processedRows")
        }
    }

    /**
     * Stores the given time as the previous sync time of every processed row.
     */
    internal suspend fun updatePreviousSyncANRStatsTimestampToDatabase(processedRows: ArrayList<Int>, previousSyncTimeStamp: Long) {

        safeDbCall(appticsDB) { appticsDB ->
            appticsDB.getANRDao().updatePreviousSyncTime(
                processedRows,
                previousSyncTimeStamp
            )
        }
    }

    /**
     * Returns at once; the work runs in a new IO coroutine, and each ANR is handled as a one-row
     * list.
     */
    override fun recordANR(anrStatsJSONObject: JSONObject, timestamp: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            anrMutex.withLock {
                // return@launch leaves the launched block, and withLock releases the mutex on the
                // way out.
                val anrStats = addANR(anrStatsJSONObject, timestamp) ?: return@launch
                val anrJSONArray = JSONArray().put(JSONObject(anrStats.anrJson))
                val anrResponse = sendANR(anrJSONArray, anrStats.deviceRowId, anrStats.userRowId, arrayListOf(anrStats.rowId))
                // A failed upload schedules background work so the stored row can be retried
                // later; the row itself is then marked as failed by updateANRResponseWithDB.
                if (anrResponse.isSuccess.not()) {
                    AppticsModule.scheduleWork()
                    DebugLogger.debug("AppticsCrashTracker - ANR API has failed. Initialized scheduler.")
                }
                updateANRResponseWithDB(anrResponse, arrayListOf(anrStats.rowId))
            }
        }
    }
}
