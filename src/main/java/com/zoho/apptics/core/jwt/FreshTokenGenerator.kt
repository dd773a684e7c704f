/*
 * Fetches a new token from the server. fetchToken switches to the IO dispatcher and builds a JSON
 * payload holding the app version id and aaid. callFetchTokenApi then reads a random UUID from the
 * preferences, RSA-encrypts it, turns the payload into a JWT, and sends the JWT with ids and the
 * encrypted key as a bearer header through AppticsNetwork. Every failure ends as null from
 * fetchToken: a missing key, a failed encryption, a thrown error or an unsuccessful response.
 */
package com.zoho.apptics.core.jwt

import android.content.Context
import android.content.SharedPreferences

import com.zoho.apptics.core.featureFlags.FeatureFlags
import com.zoho.apptics.core.getAaId
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getApId
import com.zoho.apptics.core.getFrameworkId
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getMapId
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getRandomUUID
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.rsaEncrypt

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal class FreshTokenGenerator(private val context: Context, private val featureFlag: FeatureFlags, private val appticsNetwork: AppticsNetwork,
    private val preferences: SharedPreferences) {

    private suspend fun callFetchTokenApi(jsonMapPayload: JSONObject): AppticsResponse {

        // getRandomUUID can return null, and the ?.let then skips encryption, which leaves encKey
        // null.
        val key = getRandomUUID(preferences)
        val encKey = key?.let {
            rsaEncrypt(context, it)
        }

        // This returns before any JWT is built or any network call is made.
        encKey ?: return AppticsResponse.apiFailureResponse()


        // Any Throwable other than cancellation from building the JWT or the header, or from the
        // call, becomes the same failure response as a missing key.
        val response = try {

            val jwtForTicket = getJwtEncodedPayloadString(context,jsonMapPayload.toString())

            val header = AppticsHttpService.getBearerToken(
                getMapId(context),
                getApId(context),
                encKey,
                jwtForTicket,
                getZsoId(),
                getProjectId(),
                getFrameworkId(context),
                getAppVersionId(context)
            )

            appticsNetwork.callWith(false, header)

        } catch (e: CancellationException) {
            // Cancellation is rethrown because the Throwable branch below would otherwise turn a
            // cancelled coroutine into an ordinary failure.
            throw e
        } catch (e: Throwable) {
            null
        }

        // Callers always get a non-null response, so they only need to check isSuccess.
        return response ?: AppticsResponse.apiFailureResponse()

    }

    /**
     * The work runs on Dispatchers.IO whatever dispatcher the caller uses, so callFetchTokenApi
     * and its network call stay off the caller's thread.
     */
    suspend fun fetchToken(): String? = withContext(Dispatchers.IO) {

        val jsonObject = JSONObject()

        jsonObject.put("appversionid", getAppVersionId(context))
        jsonObject.put("aaid", getAaId(context))

        val response = callFetchTokenApi(jsonObject)
        return@withContext if (response.isSuccess) {
            // optString never returns null, so a success without a token field still gives a
            // non-null string.
            response.dataJson.optString("token")
        } else null

    }

}
