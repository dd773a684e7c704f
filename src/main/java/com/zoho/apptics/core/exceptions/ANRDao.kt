/*
 * Room access to stored ANR reports. Most reads, deletes and updates take a list of rowIds; rows
 * not in the list are untouched, and ids with no row are skipped.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Dao
import androidx.room.OnConflictStrategy
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update



@Dao
internal interface ANRDao {

    @Query("SELECT * FROM ANRStats WHERE rowId IN (:rowIds) ")
    suspend fun getANRs(rowIds: List<Int>): List<ANRStats>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(ANRStats: ANRStats): Long

    @Query("DELETE FROM ANRStats WHERE rowId in (:rowIds)")
    suspend fun deleteANR(rowIds: List<Int>)

    @Query("UPDATE ANRStats SET lastAttemptTimestamp = :currentTime WHERE rowId IN (:rowIds)")
    suspend fun updatePreviousSyncTime(rowIds: List<Int>, currentTime: Long)

    /**
     * The counter is raised in SQL, so each listed row goes up by exactly one from its own stored
     * value.
     */
    @Query("UPDATE ANRStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (:rowIds)")
    suspend fun updateSyncFailedCounter(rowIds: List<Int>)

    /**
     * The retry count drops by one but stops at zero, so 3 becomes 2 and 0 stays 0. The attempt
     * time is set in the same statement.
     */
    @Query("UPDATE ANRStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = :lastAttemptTimestamp  WHERE rowId IN (:rowIds)")
    suspend fun resetAttempt(rowIds: List<Int>, lastAttemptTimestamp: Long)

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun updateAll(stats: List<ANRStats>)

}
