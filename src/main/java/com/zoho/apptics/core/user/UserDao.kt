/*
 * Room access to stored users: insert, update, lookup by Apptics id or rowId, reading the current
 * user, and clearing all rows.
 */
package com.zoho.apptics.core.user

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface UserDao {

    /** The resumed value is the rowId of the new row. */
    @Insert
    suspend fun insert(userInfo: AppticsUserInfo): Long

    @Update
    suspend fun update(userInfo: AppticsUserInfo)

    /**
     * If several rows have isCurrent = 1, the one with the highest rowId wins; the result is null
     * when no row is current.
     */
    @Query("SELECT * FROM AppticsUserInfo WHERE isCurrent = 1 ORDER BY rowId DESC LIMIT 1")
    suspend fun getCurrentUser(): AppticsUserInfo?

    @Query("SELECT * FROM AppticsUserInfo WHERE appticsUserId = :appticsUserId")
    suspend fun getUserWithAppticsId(appticsUserId: String): AppticsUserInfo?

    @Query("SELECT * FROM AppticsUserInfo WHERE rowId = :rowId")
    suspend fun getUserWithRowId(rowId: Int): AppticsUserInfo?

    @Query("DELETE FROM AppticsUserInfo")
    suspend fun resetUsers()
}
