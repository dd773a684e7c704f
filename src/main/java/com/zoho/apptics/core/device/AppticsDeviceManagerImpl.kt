/*
 * Keeps one local database record of this device's and app's state and syncs it with the server's
 * device register. init runs once in the background under deviceInitMutex. It migrates data from
 * the old SDK once, builds a fresh snapshot and either reuses the stored row or inserts a new
 * dirty one, which sets currentDeviceRowId. syncDeviceWithRetry, under deviceSyncMutex, loads a
 * row and then registers it or pushes dirty and anonymous-dirty updates, storing returned tokens
 * through the JWT manager. If the first sync reports an expired session token, it retries once
 * with a forced JWT refresh.
 */
package com.zoho.apptics.core.device

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getAaId
import com.zoho.apptics.core.getApId
import com.zoho.apptics.core.getAppReleaseVersionId
import com.zoho.apptics.core.getAppVersionCode
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getAppVersionName
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getDeviceModel
import com.zoho.apptics.core.getDeviceType
import com.zoho.apptics.core.getDisplayMetrics
import com.zoho.apptics.core.getFrameworkId
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getMapId
import com.zoho.apptics.core.getOsVersion
import com.zoho.apptics.core.getPid
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getRsa
import com.zoho.apptics.core.getServiceProvider
import com.zoho.apptics.core.getTimeZone
import com.zoho.apptics.core.getTotalRAM
import com.zoho.apptics.core.getTotalROM
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.migration.AppticsMigration
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.rsaEncrypt
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.user.AppticsUserInfo
import java.util.Objects
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The dispatcher defaults to IO and is used for database and sync work, while migration and the
 * two network helpers switch to Dispatchers.IO directly.
 */
internal class AppticsDeviceManagerImpl(
    private val context: Context,
    private val appticsNetwork: AppticsNetwork,
    private val appticsDb: AppticsDBWrapper,
    private val appticsJwtManager: AppticsJwtManager,
    private val trackingState: AppticsDeviceTrackingState,
    private val migration: AppticsMigration,
    private val preferences: SharedPreferences,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : AppticsDeviceManager {

    /**
     * Lets only one syncDeviceWithRetry call run at a time, so two callers cannot register or
     * update the same row at once.
     */
    private val deviceSyncMutex = Mutex()
    /**
     * init holds this lock for the whole migration and insert, and the public readers take it too,
     * so a read started during init waits until init finishes.
     */
    private val deviceInitMutex = Mutex()

    /**
     * Stays -1 until init matches or inserts a row, and stays unchanged if the insert returns
     * null.
     */
    override var currentDeviceRowId: Int = -1

    /**
     * Called only from init, which already holds deviceInitMutex; calling getCurrentDeviceInfo
     * there would deadlock because coroutine Mutex is not reentrant.
     */
    private suspend fun getCurrentDeviceInfoWithoutLock(): AppticsDeviceInfo? {
        return appticsDb.safeDbCall { currentDeviceInfo() }
    }

    /**
     * Generated on the first call and saved under "randomId", so later calls return the same id
     * even though apply writes asynchronously.
     */
    private fun getRandomUUID(): String {
        //Return existing UUID or a new one
        var uuid = preferences.getString("randomId", null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            preferences.edit().putString("randomId", uuid).apply()
        }
        return uuid
    }

    /**
     * The returned row id becomes currentDeviceRowId in init; a null result leaves that field as
     * it was.
     */
    private suspend fun insertDInfo(info: AppticsDeviceInfo): Long? = withContext(dispatcher) {
        return@withContext appticsDb.safeDbCall { insertDeviceInfo(info) }
    }

    /**
     * If the old SDK left a uuid/deviceId pair, it stores a device row with both dirty flags set
     * and no anonymous id, so the next syncDevice takes its migration registration path.
     */
    private suspend fun migrateFromOldSDK() {
        withContext(Dispatchers.IO) {
            val deviceUUIDWithDeviceId = migration.getCurrentUuidVsDeviceIdPair()
            if (deviceUUIDWithDeviceId != null) {
                val randomId = deviceUUIDWithDeviceId.first
                val deviceId = deviceUUIDWithDeviceId.second
                val deviceInfo = prepareDeviceInfoForMigration(context, randomId, deviceId).apply {
                    isAnonDirty = true
                    isDirty = true
                    isValid = true
                }
                // Registers an entry for the migrated deviceId with an empty token and time 0, so
                // later token lookups by that deviceId have an entry to work from.
                appticsJwtManager.addOrUpdateToken(
                    deviceId,
                    "",
                    0
                )
                appticsDb.safeDbCall { migrateDeviceInfo(deviceInfo) }

                // The old SDK's tracking state replaces the current one, and user info is migrated
                // only when both the user UUID and the user id are non-null.
                migration.getUserIdAndTrackingState()?.let { (userUUID, userId, trackingState) ->
                    this@AppticsDeviceManagerImpl.trackingState.currentTrackingState = trackingState
                    if (userUUID != null && userId != null) {
                        val appVerInfo = getAppVersionId(context)
                        val userInfo = AppticsUserInfo(userUUID, appVerInfo, true).apply {
                            orgId = ""
                            appticsUserId = userId
                            fromOldSDK = true
                        }
                        appticsJwtManager.updateUserPrivilege(deviceId, userId, "")
                        appticsDb.safeDbCall { migrateUserInfo(userInfo) }
                    }
                }
            }
            // Runs whether or not a pair was found, so the old SDK's data is read at most once.
            migration.delete()
        }
    }

    /**
     * Builds the same snapshot as prepareDeviceInfoWithCurrentState, but with the migrated random
     * id and the old deviceId instead of the stored "randomId".
     */
    private fun prepareDeviceInfoForMigration(
        context: Context,
        randomId: String,
        deviceId: String
    ): AppticsDeviceInfo {
        return AppticsDeviceInfo(
            randomId,
            getDeviceModel(),
            getDeviceType(context).value,
            getAppVersionName(context),
            getAppVersionCode(context),
            getServiceProvider(context),
            Objects.requireNonNull(getTimeZone(context)),
            getTotalRAM(context),
            getTotalROM(),
            getOsVersion(),
            getDisplayMetrics(context).widthPixels.toString(),
            getDisplayMetrics(context).heightPixels.toString(),
            getAppVersionId(context),
            getAppReleaseVersionId(context),
            getPid(context),
            getFrameworkId(context),
            getAaId(context),
            getApId(context),
            getMapId(context),
            getRsa(context)
        ).apply { this.deviceId = deviceId }
    }

    /**
     * Builds a snapshot of the current device and app state; init compares it with the stored row
     * to decide whether a new row is needed.
     */
    private fun prepareDeviceInfoWithCurrentState(context: Context): AppticsDeviceInfo {
        return AppticsDeviceInfo(
            getRandomUUID(),
            getDeviceModel(),
            getDeviceType(context).value,
            getAppVersionName(context),
            getAppVersionCode(context),
            getServiceProvider(context),
            Objects.requireNonNull(getTimeZone(context)),
            getTotalRAM(context),
            getTotalROM(),
            getOsVersion(),
            getDisplayMetrics(context).widthPixels.toString(),
            getDisplayMetrics(context).heightPixels.toString(),
            getAppVersionId(context),
            getAppReleaseVersionId(context),
            getPid(context),
            getFrameworkId(context),
            getAaId(context),
            getApId(context),
            getMapId(context),
            getRsa(context)
        )
    }

    /**
     * On a fresh registration (isUpdate false, isMigration false), isAnonRequired is true and
     * deviceId is sent as null. On migration both are sent, and on an update only deviceId is
     * sent. Any exception thrown while building or sending the request becomes apiFailureResponse.
     */
    private suspend fun registerOrUpdateDevice(
        deviceInfo: AppticsDeviceInfo,
        bearerToken: String,
        isUpdate: Boolean = false,
        isMigration: Boolean = false
    ): AppticsResponse = withContext(Dispatchers.IO) {
        val result = kotlin.runCatching {
            val payloadJson = deviceInfo.getDeviceRegistrationBodyJson().toString()
            val jwtEncodedPayloadString = getJwtEncodedPayloadString(context, payloadJson)
            appticsNetwork.callWith(
                request = AppticsHttpService.registerOrUpdateDevice(
                    accessToken = "Bearer $bearerToken",
                    appId = deviceInfo.appticsMapId,
                    productId = deviceInfo.appticsApid,
                    uuid = rsaEncrypt(context, deviceInfo.uuid),
                    isAnonRequired = isMigration || !isUpdate,
                    deviceStatus = trackingState.currentTrackingState.toString(),
                    body = jwtEncodedPayloadString,
                    platform = getZsoId(),
                    appName = getProjectId(),
                    frameworkId = getFrameworkId(context),
                    appVersionId = getAppVersionId(context),
                    deviceId = if (isUpdate || isMigration) deviceInfo.deviceId else null
                )
            )
        }
        val response = result.getOrNull() ?: return@withContext AppticsResponse.apiFailureResponse()
        // On success it clears the tracking-state dirty flag and applies the response to
        // deviceInfo, passing true for anonymous data only when this is not an update.
        if (response.isSuccess) {
            trackingState.isDirty = false
            deviceInfo.updateDeviceWithDeviceRegisterResponse(response.dataJson, !isUpdate)
        }
        response
    }

    private suspend fun syncDevice(
        deviceRowId: Int,
        forceJwtRefresh: Boolean = false
    ): AppticsResponse = withContext(dispatcher) {
        // A missing row makes the sync fail without any network call.
        val deviceInfo = appticsDb.safeDbCall { deviceInfoById(deviceRowId) }
            ?: return@withContext AppticsResponse.apiFailureResponse()

        // A row counts as registered only when it has both a deviceId and an anonymousId; a
        // migrated row has a deviceId but no anonymousId, so it registers again.
        val registered = deviceInfo.deviceId.isNotEmpty() && deviceInfo.anonymousId.isNotEmpty()

        if (!registered) {
            // The connectivity check applies only to registration; the update branch below goes
            // straight to the network.
            if (!isConnected(context)) {
                return@withContext AppticsResponse.apiFailureResponse()
            }
            // Saved before the call because deviceInfo's ids are read again below, after
            // registerOrUpdateDevice has applied the response to deviceInfo.
            val prevDeviceId = deviceInfo.deviceId
            val response: AppticsResponse
            val token = appticsJwtManager.getBearerToken(
                deviceInfo.deviceId,
                doRefresh = forceJwtRefresh
            )
                ?: return@withContext AppticsResponse.apiFailureResponse()
            // Taken before the request, so stored token times mark when the request started.
            val reqTime = getCurrentTime()
            // An empty deviceId means a brand-new registration; a non-empty one here means a
            // migrated row.
            response = if (deviceInfo.deviceId == "") {
                registerOrUpdateDevice(deviceInfo, token)
            } else {
                registerOrUpdateDevice(deviceInfo, token, isMigration = true)
            }
            if (!response.isSuccess) {
                return@withContext response
            }
            // optString returns "" and optLong returns 0 for missing keys, and the emptiness
            // checks below rely on that.
            val deviceToken = response.dataJson.optString("token")
            val anonymousToken = response.dataJson.optString("anon_token")
            val anonymousTime = response.dataJson.optLong("time")
            val apiDeviceId = response.dataJson.optString("deviceid")

            // A returned device token takes precedence. Without one, a returned device id makes
            // the token stored for the previous id be copied to the current id, but only for
            // migrated rows.
            if (deviceToken.isNotEmpty()) {
                appticsJwtManager.addOrUpdateToken(deviceInfo.deviceId, deviceToken, reqTime)
            } else if (apiDeviceId.isNotEmpty()) {
                if (prevDeviceId.isNotEmpty()) {
                    // No device token in the response; reuse the one stored for the previous device id
                    appticsJwtManager.getJWTforDeviceId(prevDeviceId)?.also {
                        appticsJwtManager.addOrUpdateToken(deviceInfo.deviceId, it.authToken, reqTime)
                    }
                }
            }

            // The anonymous token is stored under anonymousId, linked to the deviceId, and kept
            // only when the server also sent a non-zero time.
            if (anonymousToken.isNotEmpty() && anonymousTime != 0L) {
                appticsJwtManager.addOrUpdateToken(
                    deviceInfo.anonymousId,
                    anonymousToken,
                    reqTime,
                    deviceInfo.deviceId,
                    anonymousTime
                )
            }
            // Registration covers both the device and its anonymous record, so both flags are
            // cleared and saved together.
            deviceInfo.isDirty = false
            deviceInfo.isAnonDirty = false
            appticsDb.safeDbCall { markSynced(deviceInfo) }
            response
        } else {
            // A registered row is updated in two steps: the device record when isDirty, then the
            // anonymous record when isAnonDirty. For example, isDirty true and isAnonDirty false
            // gives one update call and then a dummy success.
            if (deviceInfo.isDirty) {
                val token = appticsJwtManager.getBearerToken(
                    deviceInfo.deviceId,
                    doRefresh = forceJwtRefresh
                ) ?: return@withContext AppticsResponse.apiFailureResponse()
                val response = registerOrUpdateDevice(deviceInfo, token, isUpdate = true)
                if (!response.isSuccess) {
                    return@withContext response
                }
                deviceInfo.isDirty = false
                appticsDb.safeDbCall { markSynced(deviceInfo) }
            }
            // A registered row with neither flag set makes no network call.
            if (!deviceInfo.isAnonDirty) {
                return@withContext AppticsResponse.dummySuccessResponse()
            }
            // The anonymous update is authorised with the token stored under anonymousId, not
            // deviceId.
            val token = appticsJwtManager.getBearerToken(
                deviceId = deviceInfo.anonymousId,
                doRefresh = forceJwtRefresh
            ) ?: return@withContext AppticsResponse.apiFailureResponse()
            // A failed anonymous update leaves isAnonDirty set, so a later sync sends it again.
            val response = updateAnonymousDevice(deviceInfo, token)
            if (response.isSuccess) {
                deviceInfo.isAnonDirty = false
                appticsDb.safeDbCall { markAnonSynced(deviceInfo) }
            }
            response
        }
    }


    /**
     * Changes no flags itself, so the caller clears isAnonDirty on success; exceptions become
     * apiFailureResponse.
     */
    private suspend fun updateAnonymousDevice(
        deviceInfo: AppticsDeviceInfo,
        bearerToken: String
    ): AppticsResponse = withContext(Dispatchers.IO) {
        kotlin.runCatching {
            val payloadJson = deviceInfo.getDeviceRegistrationBodyJson().toString()
            val jwtEncodedPayloadString = getJwtEncodedPayloadString(context, payloadJson)
            val response = appticsNetwork.callWith(
                request = AppticsHttpService.updateAnonymousDevice(
                    accessToken = "Bearer $bearerToken",
                    appId = deviceInfo.appticsMapId,
                    productId = deviceInfo.appticsApid,
                    anonDeviceId = deviceInfo.anonymousId,
                    body = jwtEncodedPayloadString,
                    platform = getZsoId(),
                    appName = getProjectId(),
                    frameworkId = getFrameworkId(context),
                    appVersionId = getAppVersionId(context)
                )
            )
            response
        }.getOrNull() ?: AppticsResponse.apiFailureResponse()
    }

    override suspend fun getCurrentDeviceInfo(): AppticsDeviceInfo? {
        return withContext(dispatcher) {
            deviceInitMutex.withLock {
                appticsDb.safeDbCall { currentDeviceInfo() }
            }
        }
    }

    override suspend fun getDeviceInfoWithId(id: Int): AppticsDeviceInfo? {
        return withContext(dispatcher) {
            deviceInitMutex.withLock {
                appticsDb.safeDbCall { deviceInfoById(id) }
            }
        }
    }

    /**
     * Returns at once, so currentDeviceRowId may still be -1 when this call returns. The migration
     * flag is written with commit after migrating, so the migration is not repeated.
     */
    override fun init() {
        CoroutineScope(dispatcher).launch {
            deviceInitMutex.withLock {
                if (!preferences.getBoolean("isMigratedFromOldSDK", false)) {
                    migrateFromOldSDK()
                    preferences.edit().putBoolean("isMigratedFromOldSDK", true).commit()
                }
                val deviceInfoNow = prepareDeviceInfoWithCurrentState(context)
                val currentDeviceInfo = getCurrentDeviceInfoWithoutLock()
                // A stored row equal to the fresh snapshot is reused; any difference in the
                // compared state inserts a new row instead.
                if (currentDeviceInfo != null && currentDeviceInfo == deviceInfoNow) {
                    currentDeviceRowId = currentDeviceInfo.rowId
                } else {
                    deviceInfoNow.isAnonDirty = true
                    deviceInfoNow.isDirty = true
                    if (currentDeviceInfo != null &&
                            (currentDeviceInfo.appVersionCode != deviceInfoNow.appVersionCode ||
                            currentDeviceInfo.appVersionName != deviceInfoNow.appVersionName)
                    ) {
                        // A change in version code or version name clears the archived-version
                        // flag.
                        AppticsModule.isCurrentVersionArchived = false
                    }
                    // Carrying over the previous ids keeps the new row registered, so sync sends
                    // updates instead of registering again; with no previous row, both stay empty
                    // and sync registers.
                    deviceInfoNow.deviceId = currentDeviceInfo?.deviceId ?: ""
                    deviceInfoNow.anonymousId = currentDeviceInfo?.anonymousId ?: ""
                    val rowId = insertDInfo(deviceInfoNow)
                    if (rowId != null) {
                        currentDeviceRowId = rowId.toInt()
                    }
                }
            }
        }
    }

    /**
     * A deviceRowId of 0 means the current row. Only SESSION_TOKEN_EXPIRED triggers the single
     * retry, and other results come back unchanged.
     */
    override suspend fun syncDeviceWithRetry(deviceRowId: Int): AppticsResponse {
        return withContext(dispatcher) {
            deviceSyncMutex.withLock {
                var syncRowId = deviceRowId
                val firstAttempt = if (deviceRowId == 0) {
                    // getCurrentDeviceInfo takes deviceInitMutex while this method holds
                    // deviceSyncMutex, so a sync started during init waits for init to finish.
                    val deviceInfo = getCurrentDeviceInfo()
                        ?: return@withContext AppticsResponse.apiFailureResponse()
                    syncRowId = deviceInfo.rowId
                    syncDevice(deviceInfo.rowId)
                } else {
                    syncDevice(deviceRowId)
                }

                if (firstAttempt.statusCode != AppticsResponse.StatusCodes.SESSION_TOKEN_EXPIRED) {
                    return@withContext firstAttempt
                }
                // The retry forces a JWT refresh, and its result is returned whatever it is, so
                // there is at most one retry.
                syncDevice(syncRowId, true)
            }
        }
    }
}
