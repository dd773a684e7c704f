/*
 * Declares the Room queries over the synccapsule table, where rows are addressed by the pair of
 * modelId and syncType. The two list queries and the count leave out rows whose status is 2001,
 * and getNonErrorSyncCapsules also leaves out status 2003.
 */
package com.zoho.cardscanner.sync.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zoho.cardscanner.sync.data.models.SyncCapsule;

import java.util.List;

@Dao
public interface SyncCapsuleDao {

    @Insert
    void insert(SyncCapsule syncCapsule);

    @Query("SELECT * FROM synccapsule WHERE status!=2001")
    List<SyncCapsule> getAllSyncCapsules();

    @Query("SELECT * FROM synccapsule WHERE status!=2003 AND status!=2001")
    List<SyncCapsule> getNonErrorSyncCapsules();

    /**
     * Unlike the count below, this lookup does not filter on status, so it can return a row that
     * getSyncCapsuleCount does not count.
     */
    @Query("SELECT * FROM synccapsule WHERE modelId=? AND syncType=?")
    SyncCapsule getSyncCapsule(long modelId, int syncType);

    @Query("SELECT count(*) FROM synccapsule WHERE modelId=? AND syncType=? AND status!=2001")
    int getSyncCapsuleCount(long modelId, int syncType);

    @Query("UPDATE synccapsule SET status=? WHERE modelId=? AND syncType=?")
    void updateStatus(int status, long modelId, int syncType);

    @Query("DELETE FROM synccapsule WHERE modelId=? AND syncType=?")
    void deleteForModelIdAndType(long modelId, int syncType);
}
