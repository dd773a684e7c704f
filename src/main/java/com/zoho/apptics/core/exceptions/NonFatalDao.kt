/*
 * Room queries over stored non-fatal exceptions: grouping them by device/user pair, fetching a
 * pair's next row, and marking, retrying or deleting rows by rowId list, threshold or age.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update



@Dao
internal interface NonFatalDao {
    /**
     * Returns one row per device/user pair with its smallest firstAttemptTimestamp; for example, a
     * pair with rows at 30 and 10 gives 10.
     */
    @Query("SELECT deviceRowId, userRowId, MIN(firstAttemptTimestamp) AS firstAttemptTimestamp FROM NonFatalStats GROUP BY deviceRowId, userRowId")
    suspend fun getNonFatalGroups(): List<ExceptionGroups>

    /**
     * Not a suspend function: it blocks the calling thread. Call it off the main thread.
     */
    @Query("SELECT * FROM NonFatalStats WHERE rowId IN (:rowIds)")
    fun getNonFatals(rowIds: List<Int>): List<NonFatalStats>

    /**
     * Room finds each row by its primary key. Instances whose key has no stored row change
     * nothing.
     */
    @Update
    suspend fun updateAll(nonFatals: List<NonFatalStats>)

    /**
     * exceptionHash is compared against rowId, and a row matches only if its firstAttemptTimestamp
     * equals maxTime exactly. Passing 7 returns the lowest matching rowId above 7, or null if
     * there is none.
     */
    @Query("SELECT * FROM NonFatalStats WHERE deviceRowId = :deviceRowId AND userRowId = :userRowId AND rowId > :exceptionHash AND firstAttemptTimestamp = :maxTime ORDER BY rowId LIMIT 1")
    suspend fun getNonFatal(deviceRowId: Int, userRowId: Int, exceptionHash: Int, maxTime: Long): NonFatalStats?

    /**
     * This is blocking too.
     */
    @Query("UPDATE NonFatalStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = :attemptCount WHERE rowId IN (:rowIds)")
    fun resetAttempt(rowIds: List<Int>, attemptCount: Long)

    /**
     * Adds one to the counter of each listed row; ids that have no row are ignored.
     */
    @Query("UPDATE NonFatalStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId IN (:rowIds)")
    suspend fun updateSyncFailedCounter(rowIds: List<Int>)

    @Query("DELETE FROM NonFatalStats WHERE rowId IN (:rowIds)")
    suspend fun deleteNonFatals(rowIds: List<Int>)

    @Query("UPDATE NonFatalStats SET lastAttemptTimestamp = :syncTime WHERE rowId IN (:rowIds)")
    suspend fun updatePreviousSyncTime(rowIds: List<Int>, syncTime: Long)

    /**
     * Deletes rows whose counter is at or above the threshold: with 3, counters of 3 and 4 are
     * removed and 2 stays.
     */
    @Query("DELETE FROM NonFatalStats WHERE syncFailedCounter >= :threshold")
    suspend fun deleteNonFatalsWithSyncFailedThresold(threshold: Int)

    /**
     * The limit of 5 is written into the query and cannot be passed in.
     */
    @Query("DELETE FROM NonFatalStats WHERE retryCount >= 5")
    suspend fun deleteAttemptsExceed()

    /**
     * Rows whose sessionStartTime is 0 are kept whatever maxTime is.
     */
    @Query("DELETE FROM NonFatalStats WHERE sessionStartTime < :maxTime AND sessionStartTime != 0")
    suspend fun deleteOlderNonFatals(maxTime: Long)
}
