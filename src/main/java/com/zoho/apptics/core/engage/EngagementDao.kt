/*
 * Declares Room queries over the EngagementStats table: reading single rows, counting distinct
 * user and device pairs, stamping attempt times, counting sync failures and pruning rows by
 * failure count, retry count or session age. Each function suspends, so callers run it from a
 * coroutine.
 */
package com.zoho.apptics.core.engage

import androidx.room.Dao
import androidx.room.OnConflictStrategy
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update


/**
 * DAO for stored engagement stats.
 */
@Dao
internal interface EngagementDao {

    /** Counts the device/user pairs that have engagements stored. */
    @Query("SELECT COUNT(DISTINCT userRowId||'-'||deviceRowId) FROM EngagementStats ")
    suspend fun count(): Int

    @Query("SELECT * FROM EngagementStats WHERE rowId = :rowId")
    suspend fun getEngagement(rowId: Int): EngagementStats?

    @Query("SELECT * FROM EngagementStats LIMIT :limit")
    suspend fun fetchEngagement(limit: Int): EngagementStats?

    @Query("SELECT * FROM EngagementStats  LIMIT 1")
    suspend fun fetchEngagement(): EngagementStats?

    @Query("DELETE FROM EngagementStats WHERE rowId = :rowId")
    suspend fun deleteEngagement(rowId: Int)

    @Query("UPDATE EngagementStats SET lastAttemptTimestamp = :currentTime WHERE rowId = :rowId")
    suspend fun updatePreviousSyncTime(rowId: Int, currentTime: Long)

    @Query("DELETE FROM EngagementStats WHERE syncFailedCounter >= :threshold")
    suspend fun deleteWithSyncFailedThreshold(threshold: Int)

    /**
     * Rows whose sessionStartTime is 0 are kept whatever the cutoff: with a timestamp of 1000, a
     * row started at 500 is deleted but a row at 0 stays.
     */
    @Query("DELETE FROM EngagementStats WHERE sessionStartTime < :timestamp AND sessionStartTime != 0")
    suspend fun deleteOlderData(timestamp: Long)

    @Query("UPDATE EngagementStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId = :rowId")
    suspend fun updateSyncFailedCounter(rowId: Int)

    /**
     * retryCount goes down by one but never below zero, so 3 becomes 2 and 0 stays 0, and the
     * attempt time is stamped in the same statement.
     */
    @Query("UPDATE EngagementStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = :lastAttemptTimestamp WHERE rowId = :rowId")
    suspend fun resetAttempt(rowId: Int, lastAttemptTimestamp: Long)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(engagementStats: EngagementStats)

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun update(engagementStats: EngagementStats)

    @Query("DELETE FROM EngagementStats WHERE retryCount >= 5")
    suspend fun deleteAttemptsExceed()
}
