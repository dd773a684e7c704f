package com.zoho.apptics.core.engage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO for stored engagement stats.
 */
@Dao
public interface EngagementDao {

    /**
     * Counts distinct values of userRowId joined as text to deviceRowId, not the number of rows.
     */
    @Query("SELECT COUNT(DISTINCT userRowId||deviceRowId) FROM EngagementStats ")
    Object count(Continuation<? super Integer> $completion);

    @Query("SELECT * FROM EngagementStats WHERE rowId = :rowId")
    Object getEngagement (int rowId, Continuation<? super EngagementStats> $completion);

    @Query("SELECT * FROM EngagementStats LIMIT :limit")
    Object fetchEngagement (int limit, Continuation<? super EngagementStats> $completion);

    /**
     * There is no ORDER BY, so which row comes back is not fixed. The result is null when the
     * table is empty.
     */
    @Query("SELECT * FROM EngagementStats  LIMIT 1")
    Object fetchEngagement (Continuation<? super EngagementStats> $completion);

    @Query("DELETE FROM EngagementStats WHERE rowId = :rowId")
    Object deleteEngagement (int rowId, Continuation<? super Unit> $completion);

    @Query("UPDATE EngagementStats SET lastAttemptTimestamp = :currentTime WHERE rowId = :rowId")
    Object updatePreviousSyncTime (int rowId, long currentTime, Continuation<? super Unit> $completion);

    /**
     * Rows at or above the threshold go: with threshold 3, rows that failed 3 or more times are
     * deleted.
     */
    @Query("DELETE FROM EngagementStats WHERE syncFailedCounter >= :threshold")
    Object deleteWithSyncFailedThreshold (int threshold, Continuation<? super Unit> $completion);

    /**
     * Rows with sessionStartTime 0 are never removed here, however old the cutoff.
     */
    @Query("DELETE FROM EngagementStats WHERE sessionStartTime < :timestamp AND sessionStartTime != 0")
    Object deleteOlderData(long timestamp, Continuation<? super Unit> $completion);

    @Query("UPDATE EngagementStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId = :rowId")
    Object updateSyncFailedCounter (int rowId, Continuation<? super Unit> $completion);

    /**
     * retryCount drops by one but never below zero, so 3 becomes 2 and 0 stays 0.
     */
    @Query("UPDATE EngagementStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = :lastAttemptTimestamp WHERE rowId = :rowId")
    Object resetAttempt(int rowId, long lastAttemptTimestamp, Continuation<? super Unit> $completion);

    /**
     * rowId is not generated. A second insert with an existing rowId, including the default 0,
     * aborts.
     */
    @Insert(onConflict = androidx.room.OnConflictStrategy.ABORT)
    Object insert(EngagementStats engagementStats, Continuation<? super Unit> $completion);

    @Update(onConflict = androidx.room.OnConflictStrategy.ABORT)
    Object update(EngagementStats engagementStats, Continuation<? super Unit> $completion);

    /**
     * The limit of 5 is fixed here and cannot be passed in.
     */
    @Query("DELETE FROM EngagementStats WHERE retryCount >= 5")
    Object deleteAttemptsExceed(Continuation<? super Unit> $completion);
}
