/*
 * Defines the internal contract for the current user. The current row id is exposed as a shared
 * atomic integer. Users can be looked up by row id or Apptics id. It also records the org tracking
 * status and whether a user id came from the old SDK. A user is synced by row id, and the sync
 * returns an AppticsResponse.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.network.AppticsResponse
import java.util.concurrent.atomic.AtomicInteger

internal interface AppticsUserManager {
    val currentUserRowId: AtomicInteger
    fun init()
    suspend fun getCurrentUser(): AppticsUserInfo?
    suspend fun getUserWithRowId(rowId: Int): AppticsUserInfo?
    suspend fun getUserWithAppticsId(appticsUserId: String): AppticsUserInfo?

    fun setUserChangeListener(listener: AppticsUserChangeListener)

    suspend fun addOrgTrackingStatus(isTracked: Boolean, info: AppticsUserInfo?)
    suspend fun getOrgTrackingStatus(): Boolean

    suspend fun markUserIdAsObtainedFromOldSDK(userId: String)

    /**
     * notifyUserChange defaults to false, so callers must opt in to telling the listener.
     */
    suspend fun syncUserWithRetry(
        userRowId: Int,
        notifyUserChange: Boolean = false
    ): AppticsResponse
}
