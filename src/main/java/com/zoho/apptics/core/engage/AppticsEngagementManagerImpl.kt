/*
 * Collects engagement records in memory, packs them into one JSON object grouped by type, stores
 * that object as a database row, and later uploads stored rows to the server. processEngagement
 * adds each record under a mutex and, once the summed sizes reach a threshold, formats and
 * persists the whole buffer; processInMemEngagements does the same on demand. syncEngagements runs
 * under a second mutex, prunes rows, and sends at most three rows, each through the auth protocol.
 * Before each request it updates the row's retry fields; after it, it applies the response. flush
 * throttles manual syncs using two preference keys that the sync loop writes.
 */
package com.zoho.apptics.core.engage

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserManager
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Database work and the coroutines launched by processEngagement run on workerDispatcher, which
 * defaults to Dispatchers.IO; preferences holds the lastEngagementSyncedTime and
 * isEngagementSyncBlocked keys that flush reads and syncEngagements writes.
 */
internal class AppticsEngagementManagerImpl(
    private val context: Context,
    private val appticsDb: AppticsDBWrapper,
    private val appticsAuthProtocol: AppticsAuthProtocol,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsUserManager: AppticsUserManager,
    private val appticsDeviceTrackingState: AppticsDeviceTrackingState,
    private val preferences: SharedPreferences,
    private var workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) : EngagementManager {

    /**
     * When the running total of engagement sizes reaches this value, the whole buffer is written
     * out; for example, sizes 4000, 4000 and 2500 trigger a write on the third add, because 10500
     * >= 10000.
     */
    private val engagementSizeThreshold = 10000
    /**
     * A plain ArrayList, so every add and clear is done while holding lock, from processEngagement
     * or processInMemEngagements.
     */
    private val engagements = ArrayList<AppticsEngagement>()
    /**
     * Sum of size() over the buffered engagements since the last clear; only cleanInMem resets it,
     * together with the list.
     */
    private val inMemSize = AtomicInteger(0)
    /**
     * Passed to the DAO at the start of each sync so that rows which have failed this often are
     * deleted.
     */
    private val maxEngagementFailureThreshold = 3
    private val maxEngagementCallsPerSync = 3
    /**
     * A letter first, then up to 49 letters, digits or underscores, so a key is 1 to 50 characters
     * long; "count_2" passes, while "2count" and "count-2" fail.
     */
    private val keyRegex = "^[a-zA-Z][a-zA-Z0-9_]{0,49}\$"
    /**
     * Error codes returned in the "code" array of segregateCustomEventProperty: 101 means the
     * whole JSON text is over 7666 characters, 102 more than 25 keys, 103 a key failing keyRegex,
     * and 104 a value over 250 characters.
     */
    private val sizeExceed = 101
    private val more25Key = 102
    private val keyRegexFailure = 103
    private val valueRegexFailure = 104
    /**
     * Holds the lastAttemptTimestamp that the row had before the current send; resetAttempt writes
     * it back to the row.
     */
    private val previousSyncTimestamp = AtomicLong(0)

    /**
     * lock guards engagements and inMemSize; syncMutex keeps a second syncEngagements from running
     * while one is in progress.
     */
    private val lock = Mutex()
    private val syncMutex = Mutex()

    /**
     * The pattern is compiled again on every call.
     */
    private fun checkKeyRegex(key: String) = key.matches(Regex(keyRegex))

    private fun cleanInMem() {
        engagements.clear()
        inMemSize.set(0)
    }

    /**
     * Any Number, such as Int, Long or Double, maps to NUMBER; JSONObject.NULL, nested objects and
     * arrays fall to OTHER.
     */
    private fun findDataType(value: Any?) = when (value) {
        is String -> {
            EventPropertyTypes.STRING
        }
        is Number -> {
            EventPropertyTypes.NUMBER
        }
        is Boolean -> {
            EventPropertyTypes.BOOLEAN
        }
        else -> {
            EventPropertyTypes.OTHER
        }
    }

    /**
     * Each buffered engagement goes into the array for its type. Engagements whose asJSON is null,
     * or whose type is not listed, are dropped. Empty arrays are left out, so two screens and one
     * session give an object with only the session and screen keys. Returns null when nothing
     * remains, so callers insert no row.
     */
    private fun formatAsJSON(): JSONObject? {
        val sessionArray = JSONArray()
        val eventArray = JSONArray()
        val screenArray = JSONArray()
        val apiArray = JSONArray()
        val appUpdateArray = JSONArray()
        val ratingsArray = JSONArray()
        val crossPromoArray = JSONArray()
        val rcArray = JSONArray()

        engagements.forEach { engagement ->
            engagement.asJSON()?.let { jsonObj ->
                when (engagement.type()) {
                    AppticsEngagementType.SCREEN -> {
                        screenArray.put(jsonObj)
                    }
                    AppticsEngagementType.SESSION -> {
                        sessionArray.put(jsonObj)
                    }
                    AppticsEngagementType.API -> {
                        apiArray.put(jsonObj)
                    }
                    AppticsEngagementType.EVENT -> {
                        eventArray.put(jsonObj)
                    }
                    AppticsEngagementType.APP_UPDATES_POPUP -> {
                        appUpdateArray.put(jsonObj)
                    }
                    AppticsEngagementType.RATE_US -> {
                        ratingsArray.put(jsonObj)
                    }
                    AppticsEngagementType.CROSS_PROMO -> {
                        crossPromoArray.put(jsonObj)
                    }
                    AppticsEngagementType.RC -> {
                        rcArray.put(jsonObj)
                    }
                    else -> {}
                }
            }
        }
        val jsonObject = JSONObject()
        if (sessionArray.length() > 0) {
            jsonObject.put(AppticsEngagementType.SESSION.value, sessionArray)
        }
        if (eventArray.length() > 0) {
            jsonObject.put(AppticsEngagementType.EVENT.value, eventArray)
        }
        if (screenArray.length() > 0) {
            jsonObject.put(AppticsEngagementType.SCREEN.value, screenArray)
        }
        if (apiArray.length() > 0) {
            jsonObject.put(AppticsEngagementType.API.value, apiArray)
        }
        if (appUpdateArray.length() > 0) {
            // App update popups are nested one level deeper, under "appupdates", instead of
            // sitting at the top level like the other types.
            val appUpdatesPopupJsonObject = JSONObject()
            appUpdatesPopupJsonObject.put(AppticsEngagementType.APP_UPDATES_POPUP.value, appUpdateArray)
            jsonObject.put("appupdates", appUpdatesPopupJsonObject)
        }
        if (ratingsArray.length() > 0) {
            jsonObject.put(AppticsEngagementType.RATE_US.value, ratingsArray)
        }
        if (crossPromoArray.length() > 0) {
            jsonObject.put(AppticsEngagementType.CROSS_PROMO.value, crossPromoArray)
        }
        if (rcArray.length() > 0) {
            jsonObject.put(AppticsEngagementType.RC.value, rcArray)
        }
        return if (jsonObject.length() > 0) jsonObject else null
    }

    internal fun getPreviousSyncTimestamp() = previousSyncTimestamp.get()

    /**
     * Stores one batch for the current device; the user row goes with it only in the states that
     * track the user (1-3).
     */
    private suspend fun insertEngagements(state: Int, json: JSONObject) {
        // Rows saved when the state is outside 1..3 carry -1 as the user row, so sendEngagements
        // later authorises them without a user.
        val userRowId = if (state in 1..3) appticsUserManager.currentUserRowId.get() else -1
        val stats = EngagementStats(appticsDeviceManager.currentDeviceRowId, userRowId)
        stats.statsJson = json.toString()
        // The session start time is copied when the row is created, not when it is sent, and is
        // later sent as lastSessionStartTime.
        stats.sessionStartTime = AppticsModule.sessionStartTime
        safeDbCall(appticsDb) { getEngagementDao().insert(stats) }
    }

    /**
     * Puts the in-memory previousSyncTimestamp back into the row.
     */
    private suspend fun AppticsDB.resetAttemptInDb(rowId: Int) =
        getEngagementDao().resetAttempt(rowId, getPreviousSyncTimestamp())

    private suspend fun AppticsDB.fetchEngagementStatsById(rowId: Int) = getEngagementByRowId(this, rowId)

    private suspend fun AppticsDB.updateEngagementStats(stats: EngagementStats) = updateEngagement(this, stats)

    /**
     * This manager is passed along to the response handler together with the row id.
     */
    private suspend fun AppticsDB.updateEngagementsFromResponse(response: AppticsResponse, rowId: Int) =
        updateEngagementsWithResponse(this, response, rowId, this@AppticsEngagementManagerImpl)

    private suspend fun AppticsDB.updateTimestampInDb(rowId: Int, timestamp: Long) =
        updatePreviousSyncTime(this, rowId, timestamp)

    private suspend fun AppticsDB.countEngagementData() = getEngagementDao().count()

    /** Drops the rows that failed too often, were attempted too often or are older than [cal]. */
    private suspend fun AppticsDB.deleteEngagementsBefore(cal: Calendar) {
        getEngagementDao().deleteWithSyncFailedThreshold(maxEngagementFailureThreshold)
        getEngagementDao().deleteAttemptsExceed()
        getEngagementDao().deleteOlderData(cal.timeInMillis)
    }

    private suspend fun AppticsDB.fetchEngagementStats() = fetchLatestEngagement(this)

    /** A sent row is deleted, so the next one is again the first left; one that failed stays. */
    private suspend fun AppticsDB.fetchNextEngagementStats() = fetchLatestEngagement(this)

    /**
     * The batch goes gzipped and signed with the device's meta; the ids say whose it is: the
     * device id with a user, the anonymous id without one.
     */
    private suspend fun sendEngagementRequest(
        network: AppticsNetwork, token: String, device: AppticsDeviceInfo, user: AppticsUserInfo?,
        engagementData: JSONObject, rowId: Int
    ): AppticsResponse {
        // The retry count is raised and stored before the request, so an attempt counts even if
        // the call never completes; when the row is gone, stats is null and the attempt fields are
        // sent as null.
        val stats = updateAndGetEngagementData(rowId)
        // Taken before the network call and written as the row's last attempt time once the call
        // returns, whatever the response.
        val currentTime = getCurrentTime()
        // The device meta is put into the same object that was parsed from the row, just before it
        // is gzipped.
        engagementData.put("meta", device.asMetaJson())
        val request = AppticsHttpService.sendEngagements(
            isDebug = AppticsModule.isDebugViewEnabled,
            accessToken = "Bearer $token",
            appId = device.appticsMapId,
            productId = device.appticsApid,
            deviceId = if (user != null) device.deviceId else null,
            anonDeviceId = if (user == null) device.anonymousId else null,
            customerGroupId = if (user != null && user.appticsOrgId.isNotBlank()) user.appticsOrgId else null,
            userId = user?.appticsUserId,
            body = gzippedString(context, engagementData.toString()),
            platform = getZsoId(),
            appName = getProjectId(),
            frameworkId = device.appticsFrameworkId,
            appVersionId = device.appticsAppVersionId,
            attemptCount = stats?.retryCount,
            firstAttemptTime = stats?.firstAttemptTimestamp,
            lastSessionStartTime = stats?.sessionStartTime
        )
        val response = network.callWith(request = request)
        updatePreviousSyncEngagementStatsTimestampToDatabase(rowId, currentTime)
        return response
    }

    /**
     * Drops repeated codes and keeps the order in which each first appears; for example, [103,
     * 104, 103] becomes [103, 104].
     */
    private fun getUnique(errorCodes: ArrayList<Int>): JSONArray {
        val array = JSONArray()
        errorCodes.toSet().forEach { array.put(it) }
        return array
    }

    /**
     * Both callers hold lock and clear the buffer afterwards, so the early return for org tracking
     * still discards the buffered data.
     */
    private suspend fun insertInDb(json: JSONObject) {
        // Perform check if org tracking of the current CID is OFF,
        // then app versions, devices and engagements from the memory will be cleared.
        // NOTE: These data will be cleared after the next sync is completed.
        if(!appticsUserManager.getOrgTrackingStatus()) {
            DebugLogger.debug("Engagement tracking for the current customer ID is turned off in the Apptics Console.")
            return
        }

        // The state is read on the caller's thread; insertEngagements uses it to decide whether
        // the user row is attached.
        val state = appticsDeviceTrackingState.currentTrackingState
        if(appticsDeviceTrackingState.isUsageTrackingEnabled) {
            withContext(workerDispatcher) {
                insertEngagements(state, json)
            }
        } else {
            cleanInMem()
        }
    }

    /**
     * True only when the first item of "events" has a long "event" field; a missing field, a
     * non-numeric value or a non-object item throws and is swallowed, which gives false.
     */
    internal fun isLegacyEvent(json: JSONObject): Boolean {
        if (json.has("events")) {
            val eventJsonArray = json.getJSONArray("events")
            if (eventJsonArray.length() != 0) {
                try {
                    eventJsonArray.getJSONObject(0).getLong("event")
                    return true
                } catch (e: Exception) {}
            }
        }
        return false
    }

    private fun makeJSONArray(list: ArrayList<*>): JSONArray {
        val jsonArray = JSONArray()
        list.forEach { name -> jsonArray.put(name) }
        return jsonArray
    }

    /**
     * Only the first entry of the rate-us array is checked; if it has "popupsource", the whole
     * array is removed from the payload before sending.
     */
    private fun removeOldRateUsFromPayload(json: JSONObject) {
        val type = AppticsEngagementType.RATE_US
        if (json.has(type.value)) {
            val rateUSArray = json.getJSONArray(type.value)
            if (rateUSArray.length() > 0) {
                val rateUSJson = rateUSArray.getJSONObject(0)
                if (rateUSJson.has("popupsource")) {
                    json.remove(type.value)
                }
            }
        }
    }

    /**
     * The row gets back the lastAttemptTimestamp that updateAndGetEngagementData read before its
     * most recent send.
     */
    internal suspend fun resetAttempt(rowId: Int) {
        DebugLogger.debug("Resetting attempt for engagement with rowId $rowId with previous sync timestamp ${getPreviousSyncTimestamp()}")
        safeDbCall(appticsDb) {
            resetAttemptInDb(rowId)
        }
    }

    private suspend fun sendEngagements(rowId: Int, deviceId: Int, userId: Int, statsJson: String): AppticsResponse {
        // When offline, it returns at once without touching the row, so no attempt is counted and
        // no response is applied.
        if (!isConnected(context)) {
            return AppticsResponse.apiFailureResponse()
        }

        // A row whose JSON cannot be parsed, or any exception from the authorised request, becomes
        // apiFailureResponse; that failure is still applied to the row below.
        val response = kotlin.runCatching { JSONObject(statsJson) }
            .mapCatching { engagementData ->
                removeOldRateUsFromPayload(engagementData)
                appticsAuthProtocol.makeNetworkRequestWithAuth(deviceId, userId) { network, token, device, user ->
                    sendEngagementRequest(network, token, device, user, engagementData, rowId)
                }
            }.getOrNull() ?: AppticsResponse.apiFailureResponse()

        updateEngagementsWithResponse(response, rowId)
        return response
    }

    /**
     * Keeps only the first 50 characters, so a 60-character bad key is reported by its first 50
     * characters.
     */
    private fun trimToLengthRestriction(name: String): String {
        if (name.length > 50) {
           return name.substring(0, 50)
        }
        return name
    }

    /**
     * Reads the row, remembers its last attempt time, then counts this attempt: 0 becomes 1 and
     * also sets firstAttemptTimestamp to now, while 2 becomes 3 and leaves the first time as it
     * was. Returns null without changes when the row is missing.
     */
    internal suspend fun updateAndGetEngagementData(rowId: Int): EngagementStats? {
        val engagementStats = safeDbCall(appticsDb) {
            fetchEngagementStatsById(rowId)
        }
        if(engagementStats == null) {
            DebugLogger.debug("Engagement with rowId $rowId not found.")
            return null
        }

        // Set previous sync timestamp
        updatePreviousSyncTimestamp(engagementStats.lastAttemptTimestamp)

        // Update retry logic
        if(engagementStats.retryCount == 0) {
            engagementStats.retryCount = 1
            engagementStats.firstAttemptTimestamp = getCurrentTime()
        } else {
            engagementStats.retryCount += 1
        }

        safeDbCall(appticsDb) {
            updateEngagementStats(engagementStats)
        }

        DebugLogger.debug("Engagement with rowId $rowId updated with retry count ${engagementStats.retryCount} and timestamps. First Attempt: ${engagementStats.firstAttemptTimestamp}, Last Attempt: ${engagementStats.lastAttemptTimestamp}")

        return engagementStats
    }

    private suspend fun updateEngagementsWithResponse(response: AppticsResponse, rowId: Int) {
        safeDbCall(appticsDb) {
            updateEngagementsFromResponse(response, rowId)
        }
    }

    /**
     * Called after each request with the time captured before it.
     */
    internal suspend fun updatePreviousSyncEngagementStatsTimestampToDatabase(rowId: Int, previousStatsTimestamp: Long) {
        safeDbCall(appticsDb) {
            updateTimestampInDb(rowId, previousStatsTimestamp)
        }
    }

    private fun updatePreviousSyncTimestamp(timestamp: Long) = previousSyncTimestamp.set(timestamp)

    override suspend fun flush() {
        DebugLogger.debug("Flush Engagement Data")
        /*  Logic for flush
            1. Flush should allow if it is not called within 15 seconds
            2. If previous flush was done and throttling error occurred, then flush should not be allowed for next 60 seconds
         */
        val timeDiff = abs(preferences.getLong("lastEngagementSyncedTime", 0) - getCurrentTime())
        // A sync 10 seconds ago gives 10000 and is refused; after a throttling response the flag
        // also refuses a gap of 30000 but allows 70000.
        if (timeDiff in 1L..15000L) {
            DebugLogger.debug("Engagement data cannot be flushed within 15seconds interval.")
            return
        } else {
            val isEngagementSyncBlocked = preferences.getBoolean("isEngagementSyncBlocked", false)
            if (isEngagementSyncBlocked && (timeDiff < 60000L)) {
                DebugLogger.debug("Engagement data cannot be flushed at this moment, Throttling Error.")
                return
            }
        }

        // The buffer is persisted even when offline; with a connection, only one row is sent,
        // because onlyLastSession is true.
        processInMemEngagements()
        if (!isConnected(context)) return
        syncEngagements(true)
    }

    override suspend fun isEngagementDataAvailable(): Boolean {
        // A null count from a failed database call is treated as no data.
        val count = safeDbCall(appticsDb) {
            countEngagementData()
        }
        return count != null && count > 0
    }

    override fun processEngagement(engagement: AppticsEngagement) {
        // if engagement tracking is turned OFF at SDK then return
        if(!appticsDeviceTrackingState.isUsageTrackingEnabled) {
            DebugLogger.debug("Usage tracking has been disabled, engagement will not be tracked.")
            return
        }
        CoroutineScope(workerDispatcher).launch {
            lock.withLock {
                engagements.add(engagement)
                // The size is added before the check, so the engagement that crosses the threshold
                // is saved together with the rest; when the version is archived or tracking is
                // off, the whole buffer is discarded instead.
                if (inMemSize.addAndGet(engagement.size()) >= engagementSizeThreshold) {
                    if (!AppticsModule.isCurrentVersionArchived && AppticsModule.engagementTrackingStatus) {
                        // Add entire JSONObject to DB, so either entire JSONObject will be dropped or uploaded to server
                        formatAsJSON()?.let { insertInDb(it) }
                        cleanInMem()
                    } else {
                        DebugLogger.debug("Engagement not added due to archived version or disabled status.")
                        cleanInMem()
                    }
                }
            }
        }
    }

    override suspend fun processInMemEngagements() {
        // if engagement tracking is turned OFF at SDK then return
        if(!appticsDeviceTrackingState.isUsageTrackingEnabled) return

        //if engagements collected form current version and the state is not archived (engagement tracking not disabled)
        if (AppticsModule.isCurrentVersionArchived || !AppticsModule.engagementTrackingStatus) return

        lock.withLock {
            // Add entire JSONObject to DB, so either entire JSONObject will be dropped or uploaded to server
            formatAsJSON()?.let { insertInDb(it) }
            cleanInMem()
        }
    }

    override fun segregateCustomEventProperty(json: JSONObject): JSONObject {
        val returnJsonObj = json.toString()
        // Checks run in this order: total text length, then key count, then each key, so a 30-key
        // object with short values reports only 102, and an oversized one reports only 101.
        if(returnJsonObj.length > 7666) {
            val finalJsonObj = JSONObject()
            finalJsonObj.put("isvalid", false)
            val newJsonObject = JSONObject()
            val errorCodeArray = JSONArray()
            errorCodeArray.put(sizeExceed)
            newJsonObject.put("code", errorCodeArray)
            finalJsonObj.put("message", newJsonObject)
            return finalJsonObj
        } else if (json.length() > 25) {
            val finalJsonObj = JSONObject()
            finalJsonObj.put("isvalid", false)
            val newJsonObject = JSONObject()
            val errorCodeArray = JSONArray()
            errorCodeArray.put(more25Key)
            newJsonObject.put("code", errorCodeArray)
            finalJsonObj.put("message", newJsonObject)
            return finalJsonObj
        }
        val customEventJsonObj = JSONObject()
        val customEventDataType = JSONObject()
        val errorCodes = ArrayList<Int>()
        val keyError = ArrayList<String>()
        val valueError = ArrayList<String>()
        json.keys().forEach {
            val value = json.get(it)
            // A bad key is always reported under "keys". Its value is also reported under
            // "valuekeys" only when it is text or another non-number, non-boolean type longer than
            // 250 characters. A number or boolean under a bad key gives only 103.
            if (!checkKeyRegex(it)) {
                keyError.add(trimToLengthRestriction(it))
                when(findDataType(value)) {
                    EventPropertyTypes.STRING, EventPropertyTypes.OTHER -> {
                        if(value.toString().length > 250) {
                            valueError.add(trimToLengthRestriction(it))
                            errorCodes.add(valueRegexFailure)
                        }
                    }
                    else -> { }
                }
                errorCodes.add(keyRegexFailure)
            } else {
                when (val dataType = findDataType(value)) {
                    // A JSONArray such as [1,2] under a valid key is stored as the text "[1,2]"
                    // and typed as STRING.
                    EventPropertyTypes.OTHER -> {
                        if (value.toString().length > 250) {
                            valueError.add(it)
                            errorCodes.add(valueRegexFailure)
                        } else {
                            // Other values are stored as strings
                            customEventJsonObj.put(it, value.toString())
                            customEventDataType.put(it, EventPropertyTypes.STRING.dataType)
                        }
                    }
                    EventPropertyTypes.STRING -> {
                        if (value.toString().length > 250) {
                            errorCodes.add(valueRegexFailure)
                            valueError.add(it)
                        } else {
                            customEventJsonObj.put(it, value)
                            customEventDataType.put(it, dataType.dataType)
                        }
                    }
                    else -> {
                        customEventJsonObj.put(it, value)
                        customEventDataType.put(it, dataType.dataType)
                    }
                }
            }
        }

        // On success, "data" holds the accepted values and "datatype" holds each key's type; on
        // failure, no data is returned, only the unique codes and the offending key names.
        return if (errorCodes.size == 0) {
            JSONObject().apply {
                put("data", customEventJsonObj)
                put("datatype", customEventDataType)
                put("isvalid", true)
            }
        } else {
            val finalJsonObj = JSONObject()
            finalJsonObj.put("isvalid", false)
            val newJsonObject = JSONObject()
            newJsonObject.put("code", getUnique(errorCodes))
            if(keyError.size != 0) {
                newJsonObject.put("keys", makeJSONArray(keyError))
            }
            if(valueError.size != 0) {
                newJsonObject.put("valuekeys", makeJSONArray(valueError))
            }
            finalJsonObj.put("message", newJsonObject)
            finalJsonObj
        }
    }

    override suspend fun syncEngagements(onlyLastSession: Boolean) {
        withContext(workerDispatcher) {
            //if engagements collected form current version and the state is not archived (engagement tracking not disabled)
            if (!AppticsModule.engagementTrackingStatus) {
                DebugLogger.debug("Engagement not added due to disabled status.")
                return@withContext
            }

            //Return if already Locked
            if (syncMutex.isLocked) {
                DebugLogger.debug("Sync Engagement mutex has been locked.")
                return@withContext
            }

            syncMutex.lock()
            try {
                // Delete engagement data older than 7 days
                val cal = Calendar.getInstance().apply {
                    add(Calendar.DATE, -7)
                }
                safeDbCall(appticsDb) {
                    deleteEngagementsBefore(cal)
                }

                var stats = safeDbCall(appticsDb) {
                    fetchEngagementStats()
                }

                var syncCount = 0
                // At most maxEngagementCallsPerSync requests are made per call; the loop ends
                // early when no row is left.
                while (stats != null && syncCount < maxEngagementCallsPerSync) {
                    DebugLogger.debug("Engagement Stats:${stats.statsJson}")

                    val response = sendEngagements(stats.rowId, stats.deviceRowId, stats.userRowId, stats.statsJson)

                    // An unknown host error does not update lastEngagementSyncedTime, so a flush
                    // after a failed DNS lookup is not held back by the 15-second rule.
                    if(response.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST) preferences.edit().putLong("lastEngagementSyncedTime", getCurrentTime()).apply()

                    // A throttling response sets the flag that blocks flush for 60 seconds and
                    // stops the loop; any other response clears the flag.
                    if (response.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                        preferences.edit().putBoolean("isEngagementSyncBlocked", true).apply()
                        break
                    }
                    preferences.edit().putBoolean("isEngagementSyncBlocked", false).apply()

                    syncCount++
                    if (onlyLastSession) break

                    stats = safeDbCall(appticsDb) {
                        fetchNextEngagementStats()
                    }

                }
            } finally {
                // Released in finally so that an exception while sending does not leave later
                // syncs returning at the isLocked check.
                syncMutex.unlock()
            }
        }
    }

}
