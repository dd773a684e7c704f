/*
 * Stores the app's user records and registers them with the backend. syncUserWithRetry runs one
 * sync at a time behind a mutex. It calls syncUser, calls it again with a forced token refresh if
 * the session token has expired, then notifies the listener. syncUser reads the stored row and
 * decides whether anything changed since the last sync. It builds a payload, with properties
 * filtered by validateAndBuildUserProperties, sends it JWT-encoded, and writes the returned ids,
 * tracking flag and a new lastSyncedTime back to the row. init fills currentUserRowId in the
 * background, and the other methods are single database lookups or flag updates through
 * safeDbCall.
 */
package com.zoho.apptics.core.user

import android.content.Context

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

internal class AppticsUserManagerImpl(
    private val context: Context,
    private val appticsNetwork: AppticsNetwork,
    private val appticsDB: AppticsDBWrapper,
    private val appticsJwtManager: AppticsJwtManager,
    private val appticsDeviceManager: AppticsDeviceManager
) : AppticsUserManager {
    /**
     * Set by setUserChangeListener and called after a sync when the caller asks for it; while
     * null, nobody is notified.
     */
    private var listener: AppticsUserChangeListener? = null
    /**
     * Only one syncUserWithRetry holds this at a time, so two syncs cannot both send a request for
     * the same row and then overwrite each other's write-back.
     */
    private val userMutex = Mutex()
    /**
     * Holds -1 until init finds a current user, and stays -1 if there is none.
     */
    override val currentUserRowId = AtomicInteger(-1)

    companion object {

        private const val EMAIL_REGEX = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"
        private const val MAX_ALLOWED_KEYS_IN_USERPROPERTIES = 45
        private const val MAX_USERPROPERTIES_KEY_LENGTH = 50
        private const val MAX_USERPROPERTIES_VALUE_LENGTH = 255
        private const val USERPROPERTIES_KEY = "userproperties"
    }

    /**
     * The pattern is compiled again on every call.
     */
    private fun isValidEmail(email: String) = Regex(EMAIL_REGEX).matches(email)

    private suspend fun syncUser(userRowId: Int, forceJwtRefresh: Boolean = false): AppticsResponse =
        withContext(Dispatchers.IO) {
            // A missing row counts as a failure, not as nothing to do.
            val userInfo = getUserWithRowId(userRowId) ?: return@withContext AppticsResponse.apiFailureResponse()

            val userProperties = userInfo.userProperties?.let {
                try {
                    JSONObject(it)
                } catch (exception: Exception) {
                    DebugLogger.error("AppticsUser: Error parsing user properties JSON", exception)
                    null
                }
            }
            // optLong gives 0 when the key is absent or not numeric, so properties without
            // timestamps count as neither updated nor synced.
            val lastSyncedTime = userProperties?.optLong("lastSyncedTime") ?: 0L
            val updatedTime = userProperties?.optLong("updatedTime") ?: 0L

            // An empty appticsUserId means the user was never registered and forces a sync;
            // updatedTime 200 against lastSyncedTime 150 means property changes are pending.
            val shouldSyncUserProperties = userInfo.appticsUserId.isEmpty() || updatedTime > lastSyncedTime
            // The customer is also sent when an org id has no backend org id yet, or when the row
            // is flagged as coming from the old SDK.
            val shouldSyncCustomer = shouldSyncUserProperties
                    || (userInfo.orgId.isNotBlank() && userInfo.appticsOrgId.isBlank())
                    || userInfo.fromOldSDK
            // With nothing to send, this reports success without any network call.
            if (!shouldSyncCustomer) return@withContext AppticsResponse.dummySuccessResponse()

            if (!isConnected(context)) {
                return@withContext AppticsResponse.apiFailureResponse()
            }

            val deviceInfo = appticsDeviceManager.getCurrentDeviceInfo()
            // A device without an id also yields a dummy success, so the caller sees no failure.
            if (deviceInfo == null || deviceInfo.deviceId.isEmpty()) {
                return@withContext AppticsResponse.dummySuccessResponse()
            }
            val deviceId = deviceInfo.deviceId
            // Declared var because a token in the response replaces it before it is stored with
            // the user privilege.
            var jwtToken = appticsJwtManager.getBearerToken(
                deviceId, forceJwtRefresh
            ) ?: return@withContext AppticsResponse.apiFailureResponse()

            val payloadJson = JSONObject()
            payloadJson.put("status", 1)
            // Falls back to the app's current version id when the row has none.
            if (userInfo.appVersionId.isNotBlank()) {
                payloadJson.put("appversionid", userInfo.appVersionId)
            } else {
                payloadJson.put("appversionid", getAppVersionId(context))
            }
            if (userInfo.orgId.isNotBlank()) payloadJson.put("customergroupid", userInfo.orgId)
            payloadJson.put("mam", userInfo.userId)

            // Properties go out only when changed since the last sync, so a new user with
            // unchanged properties is registered without them.
            if (updatedTime > lastSyncedTime && userProperties != null) {
                payloadJson.put(USERPROPERTIES_KEY, validateAndBuildUserProperties(userProperties))
            }

            // Any exception while encoding or sending becomes null and is reported as a failure.
            val result = runCatching {
                val jwtEncodedPayload = getJwtEncodedPayloadString(context, payloadJson.toString())
                val request = AppticsHttpService.registerUserWithOrgId(
                    "Bearer " + jwtToken,
                    deviceInfo.appticsMapId,
                    deviceInfo.appticsApid,
                    deviceId,
                    body = jwtEncodedPayload,
                    platform = getZsoId(),
                    appName = getProjectId(),
                    frameworkId = deviceInfo.appticsFrameworkId,
                    appVersionId = deviceInfo.appticsAppVersionId
                )
                appticsNetwork.callWith(request = request)
            }.getOrNull()
            if (result == null) return@withContext AppticsResponse.apiFailureResponse()

            if (result.isSuccess) {
                // Re-reads the row so the write-back starts from what is stored now, not from the
                // copy read before the request.
                val updatedUserInfo = getUserWithRowId(userRowId) ?: return@withContext AppticsResponse.apiFailureResponse()
                updatedUserInfo.appticsUserId = result.dataJson.getString("userid")
                updatedUserInfo.fromOldSDK = false

                // Without a token in the response, the bearer token used for the request is stored
                // instead.
                if (result.dataJson.has("token")) jwtToken = result.dataJson.getString("token")
                if (result.dataJson.has("customergroupid")){
                    updatedUserInfo.appticsOrgId = result.dataJson.getString("customergroupid")
                }
                if (result.dataJson.has("customergrouptracking")){
                    updatedUserInfo.isCustomerTracked =  result.dataJson.getBoolean("customergrouptracking")
                }

                //update last synced time
                updatedUserInfo.userProperties = updatedUserInfo.userProperties?.let {
                    // If the stored text no longer parses, the let yields null and userProperties
                    // is cleared.
                    val currentUserPropertiesJson = try {
                        JSONObject(it)
                    } catch (exception: Exception) {
                        null
                    }
                    return@let currentUserPropertiesJson?.apply {
                        remove("lastSyncedTime")
                        // The new lastSyncedTime is at least updatedTime, so later syncs skip
                        // properties until they change again.
                        put("lastSyncedTime", getCurrentTime())
                    }?.toString()
                }


                appticsJwtManager.updateUserPrivilege(deviceId, updatedUserInfo.appticsUserId, jwtToken)
                safeDbCall(appticsDB) { it.userDao.update(updatedUserInfo) }
                return@withContext result
            }
            // A non-success response is returned unchanged so syncUserWithRetry can inspect its
            // status code.
            return@withContext result
        }

    /**
     * Sorts the keys of "data" into accepted, invalid (code 103) and excess (code 102). With 50
     * keys, the 46th to 50th are excess whatever their content. A key over 50 characters, a string
     * value over 255, a non-Long date_of_birth or an email_address not matching the pattern is
     * invalid.
     */
    private fun validateAndBuildUserProperties(jsonObject: JSONObject): JSONObject {
        val data = jsonObject.optJSONObject("data") ?: JSONObject()
        val dataType = jsonObject.optJSONObject("datatype") ?: JSONObject()
        val invalidKeys = JSONArray()
        val excessKeys = JSONArray()

        val fineJson = JSONObject().apply {
            put("data", JSONObject())
            put("datatype", JSONObject())
        }
        val dataKeys = data.keys()
        var validEntries = 0
        while (dataKeys.hasNext()) {
            val key = dataKeys.next()
            // Every key is counted, invalid ones included, so a key's position, not its validity,
            // decides whether it is excess.
            validEntries++

            if (validEntries > MAX_ALLOWED_KEYS_IN_USERPROPERTIES) {
                excessKeys.put(key)
            } else if (key.length > MAX_USERPROPERTIES_KEY_LENGTH
                || (data.get(key) is String && data.getString(key).length > MAX_USERPROPERTIES_VALUE_LENGTH)
                || (key == "date_of_birth" && data.get(key) !is Long)
                || (key == "email_address"
                        && !isValidEmail(data.getString(key)))) {
                invalidKeys.put(key)
            } else {
                fineJson.getJSONObject("data").put(key, data.get(key))
                // The datatype entry is copied under the same key as its accepted value.
                fineJson.getJSONObject("datatype").put(key, dataType.get(key))
            }

        }

        // The message array is added only when some key was rejected.
        if (invalidKeys.length() > 0 || excessKeys.length() > 0) {
            fineJson.apply {
                put("message", JSONArray())

                if (invalidKeys.length() > 0) {
                    val invalidKeysTimeJson = JSONObject()
                    invalidKeysTimeJson.put("code", 103)
                    invalidKeysTimeJson.put("keys", invalidKeys)
                    getJSONArray("message").put(invalidKeysTimeJson)
                }
                if (excessKeys.length() > 0) {
                    val totalPropertiesCount = JSONObject()
                    totalPropertiesCount.put("code", 102)
                    totalPropertiesCount.put("keys", excessKeys)
                    getJSONArray("message").put(totalPropertiesCount)
                }
            }
        }
        // Oversized payload: only the size error is reported
        if (fineJson.toString().length > 18000) {
            // The 18000 limit counts characters of the serialized JSON, messages included, and the
            // replacement drops all data and datatype entries.
            return JSONObject().apply {
                put("message", JSONArray().apply {
                    put(JSONObject().apply {
                        put("code", 104)
                    })
                })
            }
        }
        return fineJson
    }

    override suspend fun addOrgTrackingStatus(isTracked: Boolean, info: AppticsUserInfo?) {
        if (info == null) return
        // The tracking flag is stored only for users that have an org id; for others, nothing
        // changes.
        if (info.orgId.isNotEmpty()) {
            info.isCustomerTracked = isTracked
            safeDbCall(appticsDB) { it.userDao.update(info) }
        }
    }

    override suspend fun getCurrentUser(): AppticsUserInfo? {
        return withContext(Dispatchers.IO) {
            safeDbCall(appticsDB) { it.userDao.getCurrentUser() }
        }
    }

    override suspend fun getOrgTrackingStatus(): Boolean {
        // With no current user, tracking is reported as on.
        val userInfo = getCurrentUser() ?: return true
        return userInfo.isCustomerTracked
    }

    override suspend fun getUserWithAppticsId(appticsId: String): AppticsUserInfo? {
        // Unlike getCurrentUser, this lookup runs on the caller's dispatcher.
        return safeDbCall(appticsDB) { it.userDao.getUserWithAppticsId(appticsId) }
    }

    override suspend fun getUserWithRowId(rowId: Int): AppticsUserInfo? {
        return safeDbCall(appticsDB) { it.userDao.getUserWithRowId(rowId) }
    }

    override fun init() {
        // The lookup is asynchronous, so currentUserRowId reads -1 until it finishes.
        CoroutineScope(Dispatchers.IO).launch {
            val user = getCurrentUser()
            currentUserRowId.set(user?.rowId ?: -1)
        }
    }

    override suspend fun markUserIdAsObtainedFromOldSDK(appticsUserId: String) {
        withContext(Dispatchers.IO){
            // When no row has that apptics id, nothing is written.
            safeDbCall(appticsDB) { it.userDao.getUserWithAppticsId(appticsUserId) }?.let { userInfo ->
                userInfo.fromOldSDK = true
                safeDbCall(appticsDB) { it.userDao.update(userInfo) }
            }
        }
    }

    override fun setUserChangeListener(listener: AppticsUserChangeListener) {
        this.listener = listener
    }

    override suspend fun syncUserWithRetry(userRowId: Int, notifyUserChange: Boolean): AppticsResponse =
        withContext(Dispatchers.IO) {
            // The lock covers both attempts and the listener call; the listener is notified
            // whatever the response.
            userMutex.withLock {
                var response = syncUser(userRowId)
                if (response.statusCode == AppticsResponse.StatusCodes.SESSION_TOKEN_EXPIRED) {
                    // Only one retry is made, with forceJwtRefresh set to true.
                    response = syncUser(userRowId, true)
                }
                if (notifyUserChange) {
                    listener?.onUserChange()
                }
                response
            }
        }
}
