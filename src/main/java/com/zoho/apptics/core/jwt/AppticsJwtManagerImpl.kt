/*
 * Stores and serves one JWT record per device id, running its database work on the IO dispatcher
 * through safeDbCall. addOrUpdateToken inserts a new record or overwrites an existing one, and
 * updateUserPrivilege adds a user id and token to records that are not anonymous. getBearerToken
 * reads the stored record and then does one of three things: it returns the cached token, fetches
 * a fresh token when no record exists, or calls the refresher when the record is over an hour old
 * or a refresh is asked for. Only getBearerToken takes the mutex, so writes from the other methods
 * are not serialized with it.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.safeDbCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class AppticsJwtManagerImpl(
    private val appticsDB: AppticsDBWrapper,
    private val freshTokenGenerator: FreshTokenGenerator,
    private val tokenRefresher: TokenRefresher,

): AppticsJwtManager {
    /**
     * Held across the whole read, check and fetch sequence in getBearerToken, so concurrent calls
     * run one at a time.
     */
    private val mutex = Mutex()

    override suspend fun addOrUpdateToken(
        mappedDeviceId: String,
        token: String,
        fetchedTime: Long,
        mappedIdForRefreshing: String,
        anonymousIdTime: Long
    ) {
        withContext(Dispatchers.IO) {
            val jwtInfo = safeDbCall(appticsDB) { it.jwtDao.getJwtInfo(mappedDeviceId) }
            if (jwtInfo == null) {
                // A non-empty refresh mapping id marks the new record as anonymous.
                val isAnonymous = mappedIdForRefreshing.isNotEmpty()
                safeDbCall(appticsDB) {
                    it.jwtDao.insert(
                        AppticsJwtInfo(
                            mappedDeviceId,
                            token,
                            fetchedTime,
                            isAnonymous
                        ).also {
                            it.mappedIdForRefresh = mappedIdForRefreshing
                            it.anonymousIdTime = anonymousIdTime
                        }
                    )
                }
            } else {
                jwtInfo.authToken = token
                jwtInfo.fetchedTimeInMillis = fetchedTime
                // Zero and empty arguments keep the stored values, so an update never clears
                // anonymousIdTime or mappedIdForRefresh.
                if (anonymousIdTime != 0L) jwtInfo.anonymousIdTime = anonymousIdTime
                if (mappedIdForRefreshing.isNotEmpty()) jwtInfo.mappedIdForRefresh =
                    mappedIdForRefreshing
                safeDbCall(appticsDB) { it.jwtDao.update(jwtInfo) }
            }
        }
    }
    override suspend fun getBearerToken(
        deviceId : String,
        doRefresh: Boolean,
        dontFetchFromNetwork : Boolean
    ) : String? {
        return withContext(Dispatchers.IO){
            mutex.withLock {
                val jwtInfoFromDB = safeDbCall(appticsDB) { it.jwtDao.getJwtInfo(deviceId) }
                if (jwtInfoFromDB == null) {
                    // With no stored record and network use disallowed, null is returned without
                    // calling the generator.
                    if (dontFetchFromNetwork) return@withContext null
                    freshTokenGenerator.fetchToken().let {
                        // Null and empty results both become null, and the fetched token is not
                        // saved here.
                        return@withContext if (it.isNullOrEmpty()) null else it
                    }
                }
                else {
                    // a stored token is reused for one hour unless a refresh is requested
                    if (getCurrentTime() - jwtInfoFromDB.fetchedTimeInMillis < 3600000L && !doRefresh) {
                        // For example, a token fetched 3,000,000 ms ago is returned, while one
                        // fetched 3,600,000 ms or more ago falls through.
                        return@withContext jwtInfoFromDB.authToken
                    }
                    // An expired or refresh-requested token yields null here rather than the stale
                    // one.
                    if(dontFetchFromNetwork){
                        return@withContext null
                    }
                    //call refresh with old jwt info object
                    tokenRefresher.refreshToken(jwtInfoFromDB).let {
                        // The refresher receives the old record, and an empty result becomes null.
                        return@withContext if(it.isNullOrEmpty()) null else it
                    }
                }
            }
        }
    }

    /**
     * Unlike the other methods, this does not switch to the IO dispatcher, so the read runs in the
     * caller's context.
     */
    override suspend fun getJWTforDeviceId(deviceId: String): AppticsJwtInfo? {
        return safeDbCall(appticsDB){it.jwtDao.getJwtInfo(deviceId)}
    }

    override suspend fun updateUserPrivilege(
        appticsDeviceId: String,
        appticsUserId: String,
        token: String
    ) {
        withContext(Dispatchers.IO){
            val jwtInfo = safeDbCall(appticsDB) { it.jwtDao.getJwtInfo(appticsDeviceId) }
            // Missing and anonymous records are left unchanged.
            if (jwtInfo == null || jwtInfo.isAnonymous) return@withContext

            // Appends the user id and replaces the token, then persists the whole record.
            jwtInfo.mappedUserIds.add(appticsUserId)
            jwtInfo.authToken = token
            safeDbCall(appticsDB) { it.jwtDao.update(jwtInfo) }
        }
    }
}
