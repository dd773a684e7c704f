/*
 * Obtains a fresh JWT auth token for the mapped device from the backend and stores it.
 * refreshToken builds a request body with getRefreshTokenRequestBody, blanks the stored token,
 * sends the body through callFetchTokenApi, and passes the response to processResponse.
 * processResponse either saves the new token through jwtDao or triggers a reset. Because the token
 * is blanked before sending, any rebuilt body on a retry comes from the database path, which adds
 * an encrypted uuid and filters user ids. At most one retry follows, on INVALID_DATA or
 * REFRESH_TOKEN_EXPIRED.
 */
package com.zoho.apptics.core.jwt

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.ResetApptics
import com.zoho.apptics.core.getAaId
import com.zoho.apptics.core.getApId
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getFrameworkId
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getMapId
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getRandomUUID
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.rsaDecrypt
import com.zoho.apptics.core.rsaEncrypt
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.featureFlags.FeatureFlags
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class TokenRefresher(
    private val context: Context,
    internal val appticsDB: AppticsDBWrapper,
    private val featureFlags: FeatureFlags,
    private val appticsNetwork: AppticsNetwork,
    private val preferences: SharedPreferences,
    internal val appticsResetManager: ResetApptics
) {

    private suspend fun callFetchTokenApi(jsonBody: JSONObject): AppticsResponse {

        // The RSA-encrypted random UUID goes into the bearer request. If no UUID is stored or
        // encryption yields null, a failure response is returned without any network call.
        val rsaKey = getRandomUUID(preferences)?.let { rsaEncrypt(context, it) }
                ?: return AppticsResponse.apiFailureResponse()

        var appticsResponse: AppticsResponse? = null
        try {

            val bearerToken = AppticsHttpService.getBearerToken(
                getMapId(context),
                getApId(context),
                rsaKey,
                getJwtEncodedPayloadString(context, jsonBody.toString()),
                getZsoId(), getProjectId(),
                getFrameworkId(context),
                getAppVersionId(context)
            )

            appticsResponse = appticsNetwork.callWith(request = bearerToken)

        }
        catch (e: Throwable){
            // Cancellation is rethrown so the coroutine still cancels. Every other error leaves
            // appticsResponse null, and that becomes a failure response below.
            if (e is CancellationException) throw e
        }

        return appticsResponse ?: AppticsResponse.apiFailureResponse()
    }

    suspend fun getRefreshTokenRequestBody(appticsJwtInfo: AppticsJwtInfo): JSONObject? = withContext(Dispatchers.IO){
       return@withContext try {
           JSONObject().apply {

                put("appversionid", getAppVersionId(context)); put(
                    "aaid",
                    getAaId(context)
                )
                if (appticsJwtInfo.authToken != "") {
                    // The payload is the second dot-separated segment of the JWT. A token without
                    // a dot throws here, and the catch below turns that into a null body.
                    val encodedPayload: String = appticsJwtInfo.authToken.split(".")[1]
                    val decodedPayload = String(Base64.decode(encodedPayload, Base64.DEFAULT))
                    val decryptedSessionToken =
                        JSONObject(decodedPayload).getString("sessionToken")
                    // If the session token cannot be decrypted, control falls through to the
                    // database path. The body keeps appversionid and aaid on that path.
                    rsaDecrypt(context, decryptedSessionToken)?.let {
                        put(
                            "sessionToken",
                            rsaEncrypt(context, it)
                        )
                        // For anonymous tokens, deviceid carries mappedIdForRefresh and
                        // anondeviceid carries mappedDeviceId.
                        if (appticsJwtInfo.isAnonymous) {
                            put("deviceid", appticsJwtInfo.mappedIdForRefresh)
                            put("anondeviceid", appticsJwtInfo.mappedDeviceId)
                            put("time", appticsJwtInfo.anonymousIdTime)
                        } else {
                            put("deviceid", appticsJwtInfo.mappedDeviceId)
                            if (appticsJwtInfo.mappedUserIds.isNotEmpty()) {
                                JSONArray().run {
                                    appticsJwtInfo.mappedUserIds.forEach { put(it) }
                                    put("userids", this)
                                }
                            }
                        }
                        // This session-token path skips the device lookup and the uuid, and it
                        // sends user ids unfiltered, unlike completeRefreshBody.
                        return@withContext this
                    }
                }

                // The lookup result is used only as an existence check. A missing device row, or a
                // failed database call, makes the whole body null.
                findDeviceInfo(appticsJwtInfo) ?: return@withContext null

                return@withContext completeRefreshBody(this, appticsJwtInfo)

            }
        } catch (e: Throwable){
            null
        }
    }

    /**
     * The id used for the lookup matches the id that is later sent as deviceid for each kind of
     * token.
     */
    private suspend fun findDeviceInfo(appticsJwtInfo: AppticsJwtInfo) = appticsDB.safeDbCall {
        if (appticsJwtInfo.isAnonymous) {
            deviceDao.getDeviceInfoWithAppticsDeviceId(appticsJwtInfo.mappedIdForRefresh)
        }
        else deviceDao.getDeviceInfoWithAppticsDeviceId(appticsJwtInfo.mappedDeviceId)
    }

    private suspend fun completeRefreshBody(
        requestBody: JSONObject,
        appticsJwtInfo: AppticsJwtInfo
    ): JSONObject? {

       // Without a uuid from the database there is no body, so refreshToken returns null before
       // touching the stored token.
       val uuidVal = appticsDB.safeDbCall {
            deviceDao.getUuidForLastSyncedDevice()
        } ?: return null

        requestBody.put("uuid", rsaEncrypt(context, uuidVal))

        if (appticsJwtInfo.isAnonymous) {
            requestBody.put("deviceid", appticsJwtInfo.mappedIdForRefresh)
            requestBody.put("anondeviceid", appticsJwtInfo.mappedDeviceId)
            requestBody.put("time", appticsJwtInfo.anonymousIdTime)
        } else {
            requestBody.put("deviceid", appticsJwtInfo.mappedDeviceId)
            if (appticsJwtInfo.mappedUserIds.isNotEmpty()) {
                JSONArray().run {
                    appticsJwtInfo.mappedUserIds.forEach {
                        val queriedUser = AppticsCoreGraph.appticsUserManager.getUserWithAppticsId(it)
                        // Users the user manager does not know, or that are marked fromOldSDK, are
                        // dropped. For example, ids ["12", "ab"] with "12" marked leave only
                        // ["ab"]. If every id is dropped, no userids key is sent.
                        if (queriedUser != null && !queriedUser.fromOldSDK) put(it)
                    }
                    if (length() > 0) {
                        requestBody.put("userids", this)
                    }
                }
            }
        }

        return requestBody
    }

    suspend fun processResponse(
        response:AppticsResponse,
        appticsJwtInfo: AppticsJwtInfo
    ): String? {

        return withContext(Dispatchers.IO) {
            if (response.isSuccess) {

                val deviceToken = if (appticsJwtInfo.isAnonymous) {
                    // optString returns "" when the key is absent, so a success without a token
                    // returns "" and nothing is saved.
                    response.dataJson.optString("anon_token")
                } else {
                    response.dataJson.optString("token")
                }
                if (deviceToken.isNotEmpty()) {
                    appticsJwtInfo.fetchedTimeInMillis = getCurrentTime()
                    appticsJwtInfo.authToken = deviceToken
                    // fetchedTimeInMillis is set in the same update, so it records when this token
                    // arrived.
                    appticsDB.safeDbCall { jwtDao.update(appticsJwtInfo) }
                }
                deviceToken

            } else if (response.statusCode == AppticsResponse.StatusCodes.INVALID_DATA || response.statusCode == AppticsResponse.StatusCodes.INVALID_ATTEMPT) {
                // Both INVALID_DATA and INVALID_ATTEMPT reset the SDK and yield null.
                appticsResetManager.reset()
                null
            } else null
        }
    }

    suspend fun refreshToken(appticsJwtInfo: AppticsJwtInfo): String? = withContext(Dispatchers.IO) {

            val requestBody = getRefreshTokenRequestBody(appticsJwtInfo) ?: return@withContext null
            // The stored token is cleared before the call, and it stays empty if the call fails.
            // Any body rebuilt below therefore takes the completeRefreshBody path.
            appticsJwtInfo.authToken = ""
            appticsDB.safeDbCall { jwtDao.update(appticsJwtInfo) }

            callFetchTokenApi(requestBody).let { response ->

                if (response.statusCode == AppticsResponse.StatusCodes.INVALID_DATA) {
                    var isFromOldSDK = false
                    // Ids that parse as Long are marked as coming from the old SDK. For example,
                    // "12345" is marked, while "abc" throws NumberFormatException and is skipped
                    // silently.
                    for (userId in appticsJwtInfo.mappedUserIds) {
                        try {
                            userId.toLong()
                            AppticsCoreGraph.appticsUserManager.markUserIdAsObtainedFromOldSDK(userId)
                            isFromOldSDK = true
                        } catch (e: Exception) {
                        }
                    }
                    // This is a single retry. The rebuilt body omits the marked ids. With no
                    // numeric ids, INVALID_DATA falls to processResponse below, which resets.
                    if (isFromOldSDK) {
                        val newRequestBody =
                            getRefreshTokenRequestBody(appticsJwtInfo) ?: return@withContext null
                        return@withContext callFetchTokenApi(newRequestBody).let { processResponse(it, appticsJwtInfo) }
                    }
                }

                // An expired refresh token gets one retry with a rebuilt body. If that body is
                // null, the result is null and processResponse is not called.
                if(response.statusCode == AppticsResponse.StatusCodes.REFRESH_TOKEN_EXPIRED) {
                    getRefreshTokenRequestBody(
                        appticsJwtInfo
                    )?.let {
                        callFetchTokenApi(it).let {
                            processResponse(it, appticsJwtInfo)
                        }
                    }
                }
                else processResponse(response, appticsJwtInfo)
            }
    }

}
