/*
 * Declares the Room queries over PNStats as suspend functions: paged reads of up to 20 rows,
 * deletes by id list, age or failure count, and a per-row failure counter increment.
 */
package com.zoho.apptics.pns

import androidx.room.Dao
import androidx.room.Query



@Dao
internal interface PNStatsDao {

    @Query("DELETE FROM PNStats WHERE syncFailedCounter >= :threshold")
    suspend fun deleteWithSyncFailedThreshold(threshold: Int)

    /**
     * Returns rows with rowId strictly above afterId, highest first; for example, afterId 0 with
     * ids 1 to 30 yields 30 down to 11.
     */
    @Query("SELECT * FROM PNStats WHERE rowId > :afterId ORDER BY rowId DESC LIMIT 20")
    suspend fun fetchStats(afterId: Int): List<PNStats>

    @Query("DELETE FROM PNStats WHERE rowId IN (:rowList)")
    suspend fun deleteStats(rowList: List<Int>)

    @Query("DELETE FROM PNStats WHERE timeStamp < :timeInMillisBefore")
    suspend fun deleteOlderData(timeInMillisBefore: Long)

    @Query("UPDATE PNStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId IN (:rowList)")
    suspend fun updateSyncFailedCounter(rowList: List<Int>)

}
