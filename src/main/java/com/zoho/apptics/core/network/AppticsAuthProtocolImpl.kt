/*
 * Runs authenticated Apptics requests by loading a stored device and an optional user by row id,
 * getting a bearer token, and passing token, device and user to a caller-supplied request lambda.
 * makeNetworkRequestWithAuth syncs device and user first, falls back to the current device info
 * when the stored record is incomplete, and retries once on an expired session token.
 * makeRequestWithAuthUsingPreFetchedValues skips syncing and fails at once on incomplete records.
 * Both run on Dispatchers.IO, and a userRowId of -1 means no user.
 */
package com.zoho.apptics.core.network

import com.zoho.apptics.core.ResetApptics
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.CoroutineErrors

internal class AppticsAuthProtocolImpl(
    private val appticsNetwork: AppticsNetwork,
    private val appticsJwtManager: AppticsJwtManager,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsUserManager: AppticsUserManager,
    private val appticResetManager: ResetApptics
) : AppticsAuthProtocol {

    /**
     * A -1 id or an empty deviceId marks a field that was never filled, so any one of them makes
     * the record unusable.
     */
    private fun AppticsDeviceInfo.isValidDevice(): Boolean {
        return this.modelId != -1L && this.osVersionId != -1L && this.deviceId.isNotEmpty()
            && this.timeZoneId != -1L && this.deviceTypeId != -1L
    }

    override suspend fun makeNetworkRequestWithAuth(
        deviceRowId: Int,
        userRowId: Int,
        networkRequest: suspend (AppticsNetwork, token: String, device: AppticsDeviceInfo, user: AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse {
        return withContext(Dispatchers.IO) {
            var apiResponse: AppticsResponse
            val device = appticsDeviceManager.getDeviceInfoWithId(deviceRowId)
                ?: return@withContext AppticsResponse.apiFailureResponse()

            // A failed sync returns the sync response itself, so the caller sees that status code
            // rather than a generic failure.
            apiResponse = appticsDeviceManager.syncDeviceWithRetry()
            if (!apiResponse.isSuccess) {
                return@withContext apiResponse
            }

            val user = if (userRowId != -1) {
                apiResponse = appticsUserManager.syncUserWithRetry(userRowId)
                if (!apiResponse.isSuccess) {
                    return@withContext apiResponse
                }
                // The user row is read only after its sync succeeds, so it reflects the synced
                // state; it may still be null.
                appticsUserManager.getUserWithRowId(userRowId)
            } else {
                null
            }

            val currentDeviceInfo = appticsDeviceManager.getCurrentDeviceInfo()
                ?: run {
                    CoroutineErrors.fail("Apptics current device info is null.")
                    return@withContext AppticsResponse.apiFailureResponse()
                }

            // An incomplete stored device is replaced by the current device info, so the request
            // can still go out with complete fields.
            val newDeviceInfo = if (device.isValidDevice()) device else currentDeviceInfo

            if (newDeviceInfo.asMetaJson() == null) {
                return@withContext AppticsResponse.apiFailureResponse()
            }

            // A request with a user keys its token by deviceId, and an anonymous request
            // (userRowId -1) keys it by anonymousId.
            val apiKey = if (userRowId != -1) newDeviceInfo.deviceId else newDeviceInfo.anonymousId

            var token = appticsJwtManager.getBearerToken(apiKey)
                ?: return@withContext AppticsResponse.apiFailureResponse()

            apiResponse = networkRequest(appticsNetwork, token, newDeviceInfo, user)

            if (!apiResponse.isSuccess
                && (apiResponse.statusCode == AppticsResponse.StatusCodes.INVALID_DATA
                        || apiResponse.statusCode == AppticsResponse.StatusCodes.INVALID_ATTEMPT)
            ) {
                // The reset happens but the failed response is still returned below; the
                // session-expiry check that follows cannot match these codes.
                appticResetManager.reset()
            }

            // Only one retry is made, and its response is returned even if it fails again.
            if (!apiResponse.isSuccess && apiResponse.statusCode == AppticsResponse.StatusCodes.SESSION_TOKEN_EXPIRED) {
                val apiKeyForTokenRetry =
                    if (userRowId != -1) newDeviceInfo.deviceId else newDeviceInfo.anonymousId
                token = appticsJwtManager.getBearerToken(apiKeyForTokenRetry, true)
                    ?: return@withContext AppticsResponse.apiFailureResponse()
                apiResponse = networkRequest(appticsNetwork, token, newDeviceInfo, user)
            }

            return@withContext apiResponse
        }
    }

    override suspend fun makeRequestWithAuthUsingPreFetchedValues(
        deviceRowId: Int,
        userRowId: Int,
        networkRequest: suspend (AppticsNetwork, token: String, device: AppticsDeviceInfo, user: AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse {
        return withContext(Dispatchers.IO) {
            val device = appticsDeviceManager.getDeviceInfoWithId(deviceRowId)
                ?: return@withContext AppticsResponse.apiFailureResponse()

            // Unlike makeNetworkRequestWithAuth, there is no fallback to current device info here.
            if (!device.isValidDevice()) {
                return@withContext AppticsResponse.apiFailureResponse()
            }

            val user = if (userRowId != -1) {
                appticsUserManager.getUserWithRowId(userRowId)
            } else {
                null
            }

            // An empty appticsUserId means the user has no server-side id yet, so the request is
            // refused; a null id passes.
            if (user != null && user.appticsUserId?.isEmpty() == true) {
                return@withContext AppticsResponse.apiFailureResponse()
            }

            // A user who has an orgId but a blank appticsOrgId is refused.
            if (user != null && user.orgId?.isNullOrBlank() == false && user.appticsOrgId.isBlank()) {
                return@withContext AppticsResponse.apiFailureResponse()
            }

            val apiKey = if (userRowId != -1) device.deviceId else device.anonymousId
            // dontFetchFromNetwork = true limits this to a token that can be obtained without a
            // network fetch; otherwise the call fails.
            val token = appticsJwtManager.getBearerToken(
                deviceId = apiKey,
                dontFetchFromNetwork = true
            ) ?: return@withContext AppticsResponse.apiFailureResponse()

            // There is no status handling or retry here; the lambda's response is returned
            // unchanged.
            return@withContext networkRequest(appticsNetwork, token, device, user)
        }
    }
}
