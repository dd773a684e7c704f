/*
 * Room queries over stored crash reports: counting and grouping them by device/user pair, walking
 * each pair's crashes in rowId order, and retrying, updating or deleting them by rowId list.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface CrashDao {

    /** Counts the device/user pairs that have crashes stored. */
    @Query("SELECT COUNT(DISTINCT userRowId||'-'||deviceRowId) FROM CrashStats")
    suspend fun count(): Int

    /**
     * Ids that have no row are skipped, and an empty list matches nothing.
     */
    @Query("SELECT * FROM CrashStats WHERE rowId IN (:rowIds)")
    suspend fun getCrashes(rowIds: List<Int>): List<CrashStats>

    /**
     * Returns one ExceptionGroups per device/user pair with the pair's smallest
     * firstAttemptTimestamp; for example, rows at 50 and 20 give 20.
     */
    @Query("SELECT deviceRowId, userRowId, MIN(firstAttemptTimestamp) AS firstAttemptTimestamp FROM CrashStats GROUP BY deviceRowId, userRowId")
    suspend fun getCrashGroups(): List<ExceptionGroups>

    /** The next crash of a device/user pair after the given row. */
    @Query("SELECT * FROM CrashStats WHERE deviceRowId = :deviceRowId AND userRowId = :userRowId AND rowId > :afterRowId ORDER BY rowId LIMIT 1")
    suspend fun getNextCrash(deviceRowId: Int, userRowId: Int, afterRowId: Int): CrashStats?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(crash: CrashStats): Long

    /**
     * retryCount floors at zero, so 1 becomes 0 and 0 stays 0, and every listed row gets the same
     * timestamp.
     */
    @Query("UPDATE CrashStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = :lastAttemptTimestamp WHERE rowId IN (:rowIds)")
    suspend fun resetAttempt(rowIds: List<Int>, lastAttemptTimestamp: Long)

    @Update
    suspend fun updateAll(crashes: List<CrashStats>)

    @Query("DELETE FROM CrashStats WHERE rowId IN (:rowIds)")
    suspend fun deleteCrashes(rowIds: List<Int>)

    /**
     * Rows whose sessionStartTime is 0 survive any cutoff.
     */
    @Query("DELETE FROM CrashStats WHERE sessionStartTime < :maxTime AND sessionStartTime != 0")
    suspend fun deleteOlderCrashes(maxTime: Long)
}
