package com.zoho.apptics.pns;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface PNStatsDao {

    /**
     * Removes rows whose counter has reached the threshold; threshold 3 drops rows that failed
     * three or more times.
     */
    @Query("DELETE FROM PNStats WHERE syncFailedCounter >= :threshold")
    Object deleteWithSyncFailedThreshold(int threshold, Continuation<? super Unit> continuation);

    /**
     * With more than 20 rows above afterId, the 20 highest ids come back, not the 20 nearest
     * afterId.
     */
    @Query("SELECT * FROM PNStats WHERE rowId > :afterId ORDER BY rowId DESC LIMIT 20")
    Object fetchStats(int afterId, Continuation<? super List<PNStats>> continuation);

    @Query("DELETE FROM PNStats WHERE rowId IN (:rowList)")
    Object deleteStats(List<Integer> rowList, Continuation<? super Unit> continuation);

    @Query("DELETE FROM PNStats WHERE timeStamp < :timeInMillisBefore")
    Object deleteOlderData(long timeInMillisBefore, Continuation<? super Unit> continuation);

    @Query("UPDATE PNStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId IN (:rowList)")
    Object updateSyncFailedCounter(List<Integer> rowList, Continuation<? super Unit> continuation);

}
