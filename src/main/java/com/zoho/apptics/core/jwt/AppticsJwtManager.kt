/*
 * Contract for per-device token handling: getting a bearer token, with optional refresh or a
 * cache-only lookup, saving or updating a token, reading the stored record, and changing a user's
 * privilege.
 */
package com.zoho.apptics.core.jwt

internal interface AppticsJwtManager {
    suspend fun getBearerToken(deviceId: String, doRefresh: Boolean = false, dontFetchFromNetwork: Boolean = false): String?
    suspend fun addOrUpdateToken(mappedDeviceId: String, authToken: String, fetchedTimeInMillis: Long, mappedUserId: String = "", anonymousIdTime: Long = 0L)

    suspend fun getJWTforDeviceId(deviceId: String): AppticsJwtInfo?

    suspend fun updateUserPrivilege(mappedDeviceId: String, userId: String, privilege: String)

}
