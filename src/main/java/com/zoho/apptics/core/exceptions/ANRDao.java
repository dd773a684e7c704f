package com.zoho.apptics.core.exceptions;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface ANRDao {

    /**
     * Ids not in the table are skipped, so the list can be shorter than rowIds. An empty rowIds
     * list matches nothing.
     */
    @Query("SELECT * FROM ANRStats WHERE rowId IN (:rowIds) ")
    Object getANRs(List<Integer> rowIds, Continuation<? super List<ANRStats>> $completion);

    /**
     * The resumed Long is the new row's rowId.
     */
    @Insert(onConflict = androidx.room.OnConflictStrategy.ABORT)
    Object insert (ANRStats ANRStats, Continuation<? super Long> $completion);

    @Query("DELETE FROM ANRStats WHERE rowId in (:rowIds)")
    Object deleteANR (List<Integer> rowIds, Continuation<? super Unit> $completion);

    @Query("UPDATE ANRStats SET lastAttemptTimestamp = :currentTime WHERE rowId IN (:rowIds)")
    Object updatePreviousSyncTime (List<Integer> rowIds, long currentTime, Continuation<? super Unit> $completion);

    @Query("UPDATE ANRStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (:rowIds)")
    Object updateSyncFailedCounter (List<Integer> rowIds, Continuation<? super Unit> $completion);

    /**
     * retryCount floors at zero: 1 becomes 0, and 0 stays 0. Every listed row gets the same
     * lastAttemptTimestamp.
     */
    @Query("UPDATE ANRStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = :lastAttemptTimestamp  WHERE rowId IN (:rowIds)")
    Object resetAttempt (List<Integer> rowIds, long lastAttemptTimestamp, Continuation<? super Unit> $completion);

    @Update(onConflict = androidx.room.OnConflictStrategy.ABORT)
    Object updateAll(List<ANRStats> stats, Continuation<? super Unit> $completion);

}
