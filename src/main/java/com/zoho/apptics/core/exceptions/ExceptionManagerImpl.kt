/*
 * Stores crash and non-fatal exception records in the local database and uploads them to the
 * server in size-capped batches, one batch per (device row, user row) group per sync. addCrash
 * writes a fatal record after checking the tracking switches. syncCrash and syncNonFatal each take
 * their own mutex, pass a 15-second gate and a throttling gate kept in shared preferences, purge
 * records older than seven days, then build one JSON array per group. sendExceptions raises each
 * batch's retry count, gzips the payload with device meta, sends it through the auth protocol and
 * stamps the attempt time. The response then deletes the batch, counts a failure, or on throttling
 * sets a block flag and stops the sync. Both sync paths share the "lastExceptionsSyncedTime" and
 * "isExceptionSyncBlocked" preferences, so a crash upload can hold off a non-fatal upload and the
 * other way round.
 */
package com.zoho.apptics.core.exceptions

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.network.AppticsHttpService
import kotlin.jvm.internal.Ref
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.user.AppticsUserManager
import java.util.Calendar
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * workerDispatcher is used only by syncCrash and syncNonFatal; addCrash, recordCrash and
 * sendExceptions switch to Dispatchers.IO themselves. preferences holds the last crash info,
 * whether it was tracked, and the two sync gates.
 */
internal class ExceptionManagerImpl(
    internal val context: Context,
    private val appticsDB: AppticsDBWrapper,
    private val appticsAuthProtocol: AppticsAuthProtocol,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsUserManager: AppticsUserManager,
    private val appticsDeviceTrackingState: AppticsDeviceTrackingState,
    private val preferences: SharedPreferences,
    private var workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ExceptionManager {

    private val nonFatalMutex = Mutex()

    /**
     * Cap on the character length of a batch's serialized JSON array, measured before legacy
     * conversion and gzip, so the size actually sent differs from this number.
     */
    private val maxCrashBodyLength = 500000
    internal val syncFailedThreshold = 3
    private val maxNonFatalPerSession = 3
    /**
     * Holds the previous lastAttemptTimestamp of the first crash in the batch being sent, captured
     * before its retry count is raised; it starts at 0.
     */
    internal val previousSyncCrashTimestamp = AtomicLong(0L)
    internal val previousSyncNonFatalStatsTimestamp = AtomicLong(0L)

    /**
     * value becomes the exceptionPath of the upload request; ANR has no retry info and gets no
     * attempt timestamps.
     */
    enum class ExceptionType(val value: String) {
        CRASH("fatal"), NONFATAL("nonfatal"), ANR("anr")
    }

    /**
     * Adds the crash row count to the number of non-fatal groups, not non-fatal rows; a null
     * database result reads as no data.
     */
    override suspend fun isExceptionDataAvailable(): Boolean {
        return safeDbCall(appticsDB) {
            exceptionDataCount()
        }?.let {
            it > 0
        } ?: false
    }

    /**
     * The JSON is saved as last crash info before any check, so even a crash that is not tracked
     * stays in preferences. The crash is skipped when tracking is off and not forced, when the app
     * version is archived, or when error tracking is off. A device row of -1 triggers a lookup,
     * then an init and a second lookup. If both fail, the call returns null without inserting
     * anything.
     */
    internal suspend fun addCrash(
        statJson: JSONObject,
        forceAnonymous: Boolean
    ): CrashStats? = withContext(Dispatchers.IO) {
        setLastCrashInfo(statJson.toString())
        if ((appticsDeviceTrackingState.isCrashTrackingEnabled().not() && forceAnonymous.not()) || AppticsModule.isCurrentVersionArchived || !AppticsModule.errorTrackingStatus) {
            DebugLogger.debug("AppticsCrashTracker - The Crash Tracker has been disabled or app version was archived.")
            DebugLogger.debug("AppticsCrashTracker - Apptics Crash Tracker: ${appticsDeviceTrackingState.isCrashTrackingEnabled()}, Version Archived: ${AppticsModule.isCurrentVersionArchived}, Error Tracking Status: ${AppticsModule.errorTrackingStatus}")
            setLastCrashTracked(false)
            null
        } else {
            setLastCrashTracked(true)
            val crashStats = appticsDeviceManager.currentDeviceRowId.let { deviceRowId ->
                val initialDeviceRowId = if (deviceRowId == -1) {
                    appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: run {
                        appticsDeviceManager.init()
                        appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: return@withContext null
                    }
                } else {
                    deviceRowId
                }
                // A user row of -1 falls back to the current user's row, or stays -1 when there is
                // no user.
                var userRowId = appticsUserManager.currentUserRowId.get()
                val getUserRowId = when (userRowId) {
                    -1 -> appticsUserManager.getCurrentUser()?.rowId ?: -1
                    else -> userRowId
                }
                val currentTrackingState = appticsDeviceTrackingState.currentTrackingState
                // Tracking states 4 and 6 store the crash with no user row (-1), whatever user is
                // current.
                val currentUserRowId = when (currentTrackingState) {
                    4, 6 -> -1
                    else -> getUserRowId
                }
                // forceAnonymous also drops the user: with forceAnonymous true and user row 12,
                // the record gets device row N and user row -1.
                CrashStats(initialDeviceRowId, currentUserRowId.takeIf { forceAnonymous.not() } ?: -1)
            }
            crashStats.apply {
                crashJson = statJson.toString()
                sessionStartTime = AppticsModule.sessionStartTime
                DebugLogger.debug("AppticsCrashTracker - CrashStats: $crashJson")
            }
            // A null insert result ends the call with null, but isLastCrashTracked has already
            // been written as true.
            val rowId = safeDbCall(appticsDB) {
                crashRowId(crashStats)
            } ?: return@withContext null
            DebugLogger.debug("AppticsCrashTracker - The crash stats have been inserted into the database. Row ID: $rowId")
            crashStats.rowId = rowId
            crashStats
        }
    }

    /**
     * The org tracking check runs before switching threads, so a disabled org never reaches
     * recordCrashAsync.
     */
    override suspend fun recordCrash(throwable: JSONObject, isHandledAlready: Boolean, isANR: Boolean , isNonFatal : Boolean) {
        if (!appticsUserManager.getOrgTrackingStatus()) {
            DebugLogger.debug("Crash tracking for the current customer ID is turned off in the Apptics Console.")
            return
        }
        withContext(Dispatchers.IO) {
            recordCrashAsync(throwable,isHandledAlready,isANR,isNonFatal)
        }
    }

    private fun buildPayload(
        exceptionDetails: JSONArray,
        deviceInfo: AppticsDeviceInfo
    ): String {
        // The result is an object with "meta" (device info) and "exceptiondetails" (the batch
        // array), which is then gzipped for the request body.
        return JSONObject().apply {
            put("meta", deviceInfo.asMetaJson())
            put("exceptiondetails", exceptionDetails)
        }.toString()
    }

    internal fun buildExceptionPayloadString(
        exceptionDetails: @JvmSuppressWildcards JSONArray,
        deviceInfo: AppticsDeviceInfo
    ): String {
        return gzippedString(context, buildPayload(exceptionDetails, deviceInfo))
    }

    private fun getPreviousSyncCrashTimestamp(): Long = previousSyncCrashTimestamp.get()

    private fun getPreviousSyncNonFatalStatsTimestamp(): Long = previousSyncNonFatalStatsTimestamp.get()

    /**
     * The database call's result is not used; delete-or-count logic lives in
     * AppticsDB.updateCrashesWithResponse.
     */
    internal suspend fun updateCrashWithResponse(response: AppticsResponse, rowIds: @JvmSuppressWildcards ArrayList<Int>) {
        safeDbCall(appticsDB) {
            updateCrashesWithResponse(response, rowIds)
        }
    }

    private suspend fun updateNonFatalWithResponse(response: AppticsResponse, rowIds: @JvmSuppressWildcards ArrayList<Int>) {
        safeDbCall(appticsDB) {
            updateNonFatalsWithResponse(response, rowIds)
        }
    }

    /**
     * Used after a throttling response so that the attempt sendExceptions just counted is handed
     * back for these rows.
     */
    private suspend fun resetAttemptsCrashes(rowIds: @JvmSuppressWildcards ArrayList<Int>) {
        safeDbCall(appticsDB) {
            resetCrashAttempts(it, rowIds)
        }
    }

    private suspend fun resetAttemptsNonFatals(rowIds: @JvmSuppressWildcards ArrayList<Int>) {
        safeDbCall(appticsDB) {
            resetNonFatalAttempts(it, rowIds)
        }
    }

    /**
     * Writes timestamp as the last attempt time of every row in the batch; for ANR nothing is
     * written.
     */
    internal suspend fun updatePreviousTimestampToDatabase(rowIds: ArrayList<Int>, timestamp : Long,type : ExceptionType, ) {
        safeDbCall(appticsDB) {
            updatePreviousTimestamps(type,rowIds,timestamp)
        }
    }

    /**
     * The order matters. getRetryInfo raises the rows' retry counts before the request, so the
     * count sent includes this attempt. lastSessionStartTime is filled from the stored last
     * attempt time before it is overwritten. The new time is captured before the call and stamped
     * afterwards, whatever the response. No caller here passes isUserAnonymous, so it stays false.
     */
    internal suspend fun sendExceptions(type: ExceptionType, rowIds: ArrayList<Int>, deviceRowId: Int, userRowId: Int, exceptionJSONArray : JSONArray, isUserAnonymous : Boolean = false): AppticsResponse = withContext(Dispatchers.IO){
        DebugLogger.debug("AppticsCrashTracker - Attempting to send exceptions to the server.")
        appticsAuthProtocol.makeNetworkRequestWithAuth(deviceRowId, userRowId) { network, token, deviceInfo, userInfo ->
            //To get the retryCounts, first attempt timestamps and last attempt timestamps
            val retryInfo = getRetryInfo(type,rowIds)
            DebugLogger.debug("AppticsCrashTracker - The size of exception details are ${exceptionJSONArray.length()} and the device/user information were gathered.")
            val payload = buildExceptionPayloadString(exceptionJSONArray, deviceInfo)
            DebugLogger.debug("AppticsCrashTracker - The compressed payload has been built.")
            val currentTime = getCurrentTime()
            // The device identifier is chosen from the user info. When a user is present and not
            // anonymous, deviceId is sent. When userInfo is null or the user is anonymous, only
            // anonDeviceId is sent. customerGroupId is sent only when the org id is not blank.
            val response = network.callWith(request = AppticsHttpService.sendExceptions(
                isDebug = AppticsModule.isDebugViewEnabled,
                exceptionPath = type.value,
                accessToken = "Bearer $token",
                appId = deviceInfo.appticsMapId,
                productId = deviceInfo.appticsApid,
                exceptionIdentifier = context.packageName,
                deviceId = if (userInfo != null && !isUserAnonymous) deviceInfo.deviceId else null,
                anonDeviceId = if (userInfo == null || isUserAnonymous) deviceInfo.anonymousId else null,
                customerGroupId = if (userInfo != null && userInfo.appticsOrgId.isNotBlank()) userInfo.appticsOrgId else null,
                userId = userInfo?.appticsUserId,
                body = payload,
                platform = getZsoId(),
                appName = getProjectId(),
                frameworkId = deviceInfo.appticsFrameworkId,
                appVersionId = deviceInfo.appticsAppVersionId,
                attemptCount = retryInfo?.retryCount,
                firstAttemptTime = retryInfo?.firstAttemptTimestamp,
                lastSessionStartTime = retryInfo?.lastAttemptTimestamp
            ))
            // The stamp runs for failed and throttled responses too, so every request the SDK
            // makes moves the rows' last attempt time.
            updatePreviousTimestampToDatabase(rowIds, currentTime, type)
            response
        }
    }

    /** The attempt count and times of a batch, as sent with it. */
    internal class RetryInfo(val retryCount: Int?, val firstAttemptTimestamp: Long?, val lastAttemptTimestamp: Long?)

    /**
     * Counts crash rows plus non-fatal groups, matching isExceptionDataAvailable's "any data"
     * check.
     */
    private suspend fun AppticsDB.exceptionDataCount() = crashDao.count() + nonFatalDao.getNonFatalGroups().size

    /**
     * The database's long row id is narrowed to Int and stored on the CrashStats as its rowId.
     */
    private suspend fun AppticsDB.crashRowId(crash: CrashStats) = crashDao.insert(crash).toInt()

    /** A sent batch is deleted; one that failed counts the failure and, when unsent, gives its attempt back. */
    private suspend fun AppticsDB.updateCrashesWithResponse(response: AppticsResponse, rowIds: List<Int>) {
        if (response.isSuccess) {
            crashDao.deleteCrashes(rowIds)
        } else {
            // Each matching row's syncFailedCounter is raised in memory and all are written back
            // in one updateAll; ids with no row are ignored.
            crashDao.getCrashes(rowIds).onEach { it.syncFailedCounter++ }.let { crashDao.updateAll(it) }
            if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) resetCrashAttempts(this, ArrayList(rowIds))
        }
    }

    /**
     * Same outcome rules as the crash version, but the failure counter is raised by a single DAO
     * call over the row ids.
     */
    private suspend fun AppticsDB.updateNonFatalsWithResponse(response: AppticsResponse, rowIds: List<Int>) {
        if (response.isSuccess) {
            nonFatalDao.deleteNonFatals(rowIds)
        } else {
            nonFatalDao.updateSyncFailedCounter(rowIds)
            if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) resetNonFatalAttempts(this, ArrayList(rowIds))
        }
    }

    private suspend fun AppticsDB.updatePreviousTimestamps(type: ExceptionType, rowIds: List<Int>, timestamp: Long) {
        when (type) {
            // Crash rows are read, changed and written back; non-fatal rows are updated in place
            // by the DAO.
            ExceptionType.CRASH -> crashDao.getCrashes(rowIds).onEach { it.lastAttemptTimestamp = timestamp }.let { crashDao.updateAll(it) }
            ExceptionType.NONFATAL -> nonFatalDao.updatePreviousSyncTime(rowIds, timestamp)
            else -> {}
        }
    }

    private suspend fun AppticsDB.crashesByRowIds(rowIds: ArrayList<Int>) = getCrashes(rowIds)
    private suspend fun AppticsDB.nonFatalsByRowIds(rowIds: ArrayList<Int>) = getNonFatals(rowIds)
    private suspend fun AppticsDB.updateCrashStats(crashes: List<CrashStats>) = updateCrashes(crashes)
    private suspend fun AppticsDB.updateNonFatalStats(nonFatals: List<NonFatalStats>) = updateNonFatals(nonFatals)
    private suspend fun AppticsDB.loadNonFatalGroups() = getNonFatalGroups()
    private suspend fun AppticsDB.loadCrashGroups() = crashDao.getCrashGroups()
    /**
     * Passes this manager into deleteStaleNonFatals along with the cutoff date.
     */
    private suspend fun AppticsDB.clearNonFatalsOlderThan(cal: Calendar) = deleteStaleNonFatals(this@ExceptionManagerImpl, cal)

    private suspend fun AppticsDB.clearCrashesOlderThan(cal: Calendar) = crashDao.deleteOlderCrashes(cal.timeInMillis)
    private suspend fun AppticsDB.nextNonFatal(group: ExceptionGroups) = getFirstNonFatal(group)
    /**
     * The current record is wrapped in a Ref.ObjectRef before being handed to getNextNonFatal as
     * the paging position.
     */
    private suspend fun AppticsDB.updateAndGetNextNonFatal(current: NonFatalStats, group: ExceptionGroups) =
        getNextNonFatal(Ref.ObjectRef<NonFatalStats?>().apply { element = current }, group)
    /**
     * The first crash of a group is fetched with a starting row id of 0; updateAndGetNextCrash
     * passes the current row's id instead to move past it.
     */
    private suspend fun AppticsDB.nextCrash(group: ExceptionGroups) = crashDao.getNextCrash(group.deviceRowId, group.userRowId, 0)
    private suspend fun AppticsDB.updateAndGetNextCrash(current: CrashStats, group: ExceptionGroups) =
        crashDao.getNextCrash(group.deviceRowId, group.userRowId, current.rowId)

    /**
     * When no rows are found, CRASH and NONFATAL still return a RetryInfo, with all three fields
     * null, because let runs on the null result; only ANR returns null itself.
     */
    internal suspend fun getRetryInfo(type : ExceptionType,rowIds : ArrayList<Int>) : RetryInfo? = when(type){
        ExceptionType.CRASH -> updateAndGetCrashStatsData(rowIds).let {
            RetryInfo(it?.retryCount,it?.firstAttemptTimestamp,it?.lastAttemptTimestamp)
        }
        ExceptionType.NONFATAL -> updateAndGetNonFatalStatsData(rowIds).let {
            RetryInfo(it?.retryCount,it?.firstAttemptTimestamp,it?.lastAttemptTimestamp)
        }
        else ->{
            null
        }
    }


    /**
     * Converts the crash as sent from native to the crash JSON format used in android SDK
     */
    private fun refactorLegacyCrashJSON(exceptionArray: JSONArray): JSONArray {
        // opt returns null only for a missing key, so an absent key leaves the object unchanged,
        // while a key holding JSON null is still moved.
        fun JSONObject.replaceKey(oldKey: String, newKey: String) {
            val value = opt(oldKey)
            if (value != null) {
                remove(oldKey)
                put(newKey, value)
            }
        }

        val exceptionsForRequest = JSONArray()
        for (i in 0 until exceptionArray.length()) {
            // A record that already has "errortype" is taken to be in the SDK format and is passed
            // through unchanged.
            if (exceptionArray.optJSONObject(i).has("errortype")) {
                exceptionsForRequest.put(exceptionArray.optJSONObject(i))
                continue
            }
            val exceptionJson = exceptionArray.getJSONObject(i)
            // React Native records keep their text under "message", get errortype "reactnative",
            // and lose "numberofoccurance".
            if (exceptionJson.has("reactnativemessage")) {
                exceptionJson.replaceKey("reactnativemessage", "message")
                exceptionJson.put("errortype", "reactnative")
                exceptionJson.remove("numberofoccurance")
            } else {
                exceptionJson.replaceKey("crash", "message")
                exceptionJson.replaceKey("nonfatal", "message")
                exceptionJson.remove("networkbandwidth")
                // This copy must happen before "happendat" is renamed below. Example:
                // {"crash":"x","happendat":123} becomes
                // {"message":"x","listofhappenedtime":123,"errortype":"native","happenedcount":1,"happenedat":123}.
                exceptionJson.put("listofhappenedtime", exceptionJson["happendat"])
                exceptionJson.put("errortype", "native")
                exceptionJson.replaceKey("batteryin", "batterystatus")
            }
            // Backward compatibility for handling legacy crashes which are generated by native.
            exceptionJson.put("happenedcount", 1)
            // The objects are changed in place, but they are fresh JSONObjects parsed from stored
            // strings, so the database rows keep their old format.
            exceptionJson.replaceKey("happendat", "happenedat")
            exceptionsForRequest.put(exceptionJson)
        }
        return exceptionsForRequest
    }

    /**
     * Loads the batch rows and records the first row's previous attempt time in
     * previousSyncCrashTimestamp. It then raises every row's retry count: a row at 0 becomes 1 and
     * gets firstAttemptTimestamp set to now, while a row at 2 becomes 3 and keeps its first time.
     * The rows are written back, and the first row, already updated, is returned. Its values alone
     * speak for the whole batch.
     */
    private suspend fun updateAndGetCrashStatsData(rowIds: ArrayList<Int>): CrashStats? {
        val crashStatsList = safeDbCall(appticsDB) {
            crashesByRowIds(rowIds)
        } ?: emptyList()
        return if(crashStatsList.isEmpty()){
            DebugLogger.debug("Engagement with rowId $rowIds not found.")
            null
        }else{
            val currentTimestamp = getCurrentTime()
            updatePreviousSyncCrashTimestamp(crashStatsList.first().lastAttemptTimestamp)
            crashStatsList.forEach { crashStats ->
                if (crashStats.retryCount == 0) {
                    crashStats.retryCount = 1
                    crashStats.firstAttemptTimestamp = currentTimestamp
                } else {
                    crashStats.retryCount++
                }
            }
            safeDbCall(appticsDB) {
                updateCrashStats(crashStatsList)
            }
            crashStatsList.first()
        }
    }

    /**
     * Same steps as updateAndGetCrashStatsData, applied to non-fatal rows and
     * previousSyncNonFatalStatsTimestamp.
     */
    private suspend fun updateAndGetNonFatalStatsData(rowIds: ArrayList<Int>): NonFatalStats? {
        val nonFatalStatsList = safeDbCall(appticsDB) {
            nonFatalsByRowIds(rowIds)
        } ?: emptyList()
        return if(nonFatalStatsList.isEmpty()){
            DebugLogger.debug("Non fatal with rowId $rowIds not found.")
            null
        }else {
            val currentTimestamp = getCurrentTime()
            updatePreviousSyncNonFatalStatsTimestamp(nonFatalStatsList.first().lastAttemptTimestamp)
            nonFatalStatsList.forEach { nonFatalStats ->
                if (nonFatalStats.retryCount == 0) {
                    nonFatalStats.retryCount = 1
                    nonFatalStats.firstAttemptTimestamp = currentTimestamp
                } else {
                    nonFatalStats.retryCount++
                }
            }
            safeDbCall(appticsDB) {
                updateNonFatalStats(nonFatalStatsList)
            }
            nonFatalStatsList.first()
        }
    }

    fun setLastCrashInfo(crashInfo: String?) {
        DebugLogger.debug("AppticsCrashTracker - Last crash has been stored.")
        // A null crashInfo is stored as the text "null", because Kotlin's toString on a null
        // reference returns that string.
        preferences.edit().putString("lastCrashInfo", crashInfo.toString()).apply()
    }

    fun setLastCrashTracked(isTracked: Boolean) {
        preferences.edit().putBoolean("isLastCrashTracked", isTracked).apply()
    }

    /**
     * With error tracking off nothing is sent. A call that finds the mutex held returns at once
     * instead of queuing. Two calls that both pass the isLocked check still run one after the
     * other under withLock, and the second is then usually stopped by the 15-second gate.
     */
    override suspend fun syncCrash() = withContext(workerDispatcher) {
        if(!AppticsModule.errorTrackingStatus){
            DebugLogger.debug("AppticsCrashTracker - The pricing tag is: ${AppticsModule.errorTrackingStatus}.")
        }else if (crashSyncMutex.isLocked) {
            DebugLogger.debug("AppticsCrashTracker - The crash sync mutex was locked.")
        } else {
            crashSyncMutex.withLock {
                syncCrashesByBatches()
            }
        }
    }

    /**
     * Same gating as syncCrash but with a separate mutex, so a crash sync and a non-fatal sync can
     * run at the same time.
     */
    override suspend fun syncNonFatal() = withContext(workerDispatcher) {
        if (!AppticsModule.errorTrackingStatus) {
            DebugLogger.debug("AppticsCrashTracker - The pricing tag is: ${AppticsModule.errorTrackingStatus}.")
        } else if (nonFatalSyncMutex.isLocked) {
            DebugLogger.debug("AppticsCrashTracker - The non fatal sync mutex was locked.")
        } else {
            nonFatalSyncMutex.withLock {
                syncNonFatalByBatches()
            }
        }
    }

    private suspend fun syncNonFatalByBatches() {
        // The absolute difference keeps the gate working if the clock moves backward. Example:
        // last sync 10 s ago gives 10000 and the method returns. With no stored time the delay
        // equals the current time and passes, and a delay of exactly 0 also passes.
        val sessionSyncDelay = Math.abs(preferences.getLong("lastExceptionsSyncedTime",0) - getCurrentTime())
        //To handle multiple sync in between 1-15 seconds
        if(1 <= sessionSyncDelay && sessionSyncDelay < 15001) {
            return
        } else {
            // The block flag is set by an earlier throttled response and cleared only by a later
            // response that is not throttled. Example: blocked with a delay of 30000 sends
            // nothing; blocked at 70000 proceeds.
            val isExceptionSyncBlocked = preferences.getBoolean("isExceptionSyncBlocked", false)
            // This checks is to handle when apptics SDK got Throttling Error in between a minute of exceptions sync.
            if(isExceptionSyncBlocked && sessionSyncDelay < 60000){

            }else {
                // Groups are loaded before the seven-day purge. A group whose records were all
                // purged finds no first record and only logs an empty array.
                val nonFatalGroups = safeDbCall(appticsDB) {
                    loadNonFatalGroups()
                }
                if (nonFatalGroups?.isEmpty() == false) {
                    safeDbCall(appticsDB) {
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.DATE, -7)
                        clearNonFatalsOlderThan(calendar)
                    }
                }
                // Each group gets at most one batch per sync; rows past the size cap wait for a
                // later sync, which the 15-second gate spaces out.
                nonFatalGroups?.forEach { nonFatalGroup ->
                    var nextNonFatalStat = safeDbCall(appticsDB) {
                        nextNonFatal(nonFatalGroup)
                    }
                    var currentWrapperSize = 0
                    val exceptionJSONArray = JSONArray()
                    val rowIds = arrayListOf<Int>()
                    while (nextNonFatalStat != null) {
                        // Example with a cap of 500000: current size 499000 and a next record of
                        // 2000 gives 501000 and stops the batch; after a lone oversize record, the
                        // size is already at or over the cap and this check stops.
                        if (currentWrapperSize < maxCrashBodyLength) {
                            // A single record longer than maxCrashBodyLength is sent alone.
                            if (rowIds.isEmpty() || currentWrapperSize + nextNonFatalStat.nonFatalJson.length <= maxCrashBodyLength) {
                                exceptionJSONArray.put(JSONObject(nextNonFatalStat.nonFatalJson))
                                // The size is measured from the serialized array, brackets and
                                // commas included, so it runs slightly above the sum of record
                                // lengths.
                                currentWrapperSize = exceptionJSONArray.toString().length
                                rowIds.add(nextNonFatalStat.rowId)
                                // The record just added serves as the paging position for fetching
                                // the next one in the same group.
                                nextNonFatalStat = safeDbCall(appticsDB) {
                                    updateAndGetNextNonFatal(nextNonFatalStat!!, nonFatalGroup)
                                }
                            } else {
                                DebugLogger.debug("AppticsCrashTracker - The crash body length has exceeded ${currentWrapperSize + nextNonFatalStat.nonFatalJson.length}.")
                                break
                            }
                        } else {
                            break
                        }
                    }
                    if (exceptionJSONArray.length() > 0) {
                        // Legacy-format records are rewritten only in the request copy, after the
                        // size was measured on the stored form.
                        val crashesForRequest = refactorLegacyCrashJSON(exceptionJSONArray)
                        val response = sendExceptions(
                            ExceptionType.NONFATAL,
                            rowIds,
                            nonFatalGroup.deviceRowId,
                            nonFatalGroup.userRowId,
                            crashesForRequest
                        )
                        //Regardless of success and server error, saving the timestamp only if sent by SDK
                        if (response.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                            // This time feeds the 15-second gate of both the crash and non-fatal
                            // paths; a request that never left the device does not set it.
                            preferences.edit()
                                .putLong("lastExceptionsSyncedTime", getCurrentTime()).apply()
                        }
                        // A throttled response sets the block flag, hands back the counted
                        // attempt, and returns, so the remaining groups are not sent in this sync.
                        // The rows keep the last attempt time sendExceptions stamped.
                        if (response.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                            //If Inline throttling error triggered then add indication flag to followup exception request
                            preferences.edit().putBoolean("isExceptionSyncBlocked", true).apply()
                            resetAttemptsNonFatals(rowIds)
                            return
                        } else {
                            // Any other response clears the block flag, then deletes the batch on
                            // success or counts the failure.
                            preferences.edit().putBoolean("isExceptionSyncBlocked", false).apply()
                            updateNonFatalWithResponse(response, rowIds)
                        }
                    } else {
                        DebugLogger.debug("AppticsCrashTracker - Non fatal Stats Array is Empty.")
                    }
                }
            }
        }
    }

    //Need to check following conditions before initiating crash sync
    //1. Time difference between previous and current sync attempt crossed 15 secs
    //2. Any throttling error happened within 1min
    private suspend fun syncCrashesByBatches() {
        // Unlike the non-fatal path, crash groups are read before the gates, so the database is
        // queried even when the sync is then held off.
        val crashGroups = safeDbCall(appticsDB) {
            loadCrashGroups()
        }
        // Same 15-second gate as the non-fatal path, using the shared "lastExceptionsSyncedTime";
        // a non-fatal upload a few seconds ago also holds off crashes.
        val sessionSyncDelay = Math.abs(preferences.getLong("lastExceptionsSyncedTime",0) - getCurrentTime())
        //To handle multiple sync in between 1-15 seconds
        if(1 <= sessionSyncDelay && sessionSyncDelay < 15001){
            DebugLogger.debug("Crashes cannot be flushed within 15seconds interval.")
            return
        }else {
            val isExceptionSyncBlocked = preferences.getBoolean("isExceptionSyncBlocked", false)
            // This checks is to handle when apptics SDK got Throttling Error in between a minute of exceptions sync.
            if(isExceptionSyncBlocked && sessionSyncDelay < 60000) {
                DebugLogger.debug("Crashes cannot be synced at this moment, Throttling Error")
                return
            }else {
                if (crashGroups?.isEmpty() == false) {
                    safeDbCall(appticsDB) {
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.DATE, -7)
                        clearCrashesOlderThan(calendar)
                    }
                }
                // Batches are built exactly as for non-fatals: one size-capped batch per group,
                // with a lone oversize record sent by itself.
                crashGroups?.forEach { crashGroup ->
                    var nextCrashStat = safeDbCall(appticsDB) {
                        nextCrash(crashGroup)
                    }
                    var currentWrapperSize = 0
                    val exceptionJSONArray = JSONArray()
                    val rowIds = arrayListOf<Int>()
                    while (nextCrashStat != null) {
                        if (currentWrapperSize < maxCrashBodyLength) {
                            if (rowIds.isEmpty() || currentWrapperSize + nextCrashStat.crashJson.length <= maxCrashBodyLength) {
                                exceptionJSONArray.put(JSONObject(nextCrashStat.crashJson))
                                rowIds.add(nextCrashStat.rowId)
                                currentWrapperSize = exceptionJSONArray.toString().length
                                nextCrashStat = safeDbCall(appticsDB) {
                                    updateAndGetNextCrash(nextCrashStat!!, crashGroup)
                                }
                            } else {
                                DebugLogger.debug("AppticsCrashTracker - The crash body length has exceeded ${currentWrapperSize + nextCrashStat.crashJson.length}.")
                                break
                            }
                        } else {
                            break
                        }
                    }
                    if (exceptionJSONArray.length() > 0) {
                        val crashesForRequest = refactorLegacyCrashJSON(exceptionJSONArray)
                        val response = sendExceptions(
                            ExceptionType.CRASH,
                            rowIds,
                            crashGroup.deviceRowId,
                            crashGroup.userRowId,
                            crashesForRequest
                        )
                        //Regardless of success and server error, saving the timestamp only if sent by SDK
                        if (response.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                            // The shared sync time is saved for any response except an unknown
                            // host, just as after a non-fatal upload.
                            preferences.edit()
                                .putLong("lastExceptionsSyncedTime", getCurrentTime()).apply()
                        }
                        // A throttled crash batch gives back its attempts and stops the sync,
                        // leaving later crash groups for a sync at least 60 s away.
                        if (response.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                            //If Inline throttling error triggered then add indication flag to followup exception request
                            preferences.edit().putBoolean("isExceptionSyncBlocked", true).apply()
                            resetAttemptsCrashes(rowIds)
                            return
                        } else {
                            preferences.edit().putBoolean("isExceptionSyncBlocked", false).apply()
                            // Success deletes the batch's crash rows; failure raises each row's
                            // syncFailedCounter and, for an unknown host, also hands the attempt
                            // back.
                            updateCrashWithResponse(response, rowIds)
                        }
                    } else {
                        DebugLogger.debug("AppticsCrashTracker - Crash Stats Array is Empty.")
                    }
                }
            }
        }
    }

    /**
     * Called only from updateAndGetCrashStatsData, before the retry counts are raised.
     */
    private fun updatePreviousSyncCrashTimestamp(lastAttemptTimestamp: Long) = previousSyncCrashTimestamp.set(
        lastAttemptTimestamp
    )
    private fun updatePreviousSyncNonFatalStatsTimestamp(lastAttemptTimestamp: Long) = previousSyncNonFatalStatsTimestamp.set(
        lastAttemptTimestamp
    )

    /**
     * There is one mutex per sync kind. They are initialized during construction, before any sync
     * can run, even though they are declared last.
     */
    private val nonFatalSyncMutex = Mutex()
    private val crashSyncMutex = Mutex()
}
