/*
 * Wraps the sync DAO with methods keyed by a model id and sync type pair. Every call looks up the
 * database through SyncDB.Companion.getInstance, and inserts and deletes are logged under the
 * CardScanSDK tag.
 */
package com.zoho.cardscanner.sync.data;

import android.content.Context;
import android.util.Log;

import com.zoho.cardscanner.sync.data.models.SyncCapsule;

import java.util.List;

public final class SyncDataHelper {
    private final Context appContext;

    public SyncDataHelper(Context context) {
        // Fails fast on a null context
        context.getClass();
        this.appContext = context;
    }

    public final void deleteSyncRecord(long modelId, int syncType) {
        // The log line runs after the DAO call whether or not any row matched, so the message does
        // not prove a row existed.
        SyncDB.Companion.getInstance(this.appContext).syncCapsuleDao().deleteForModelIdAndType(modelId, syncType);
        Log.i("CardScanSDK", "Deleted " + modelId + " for " + syncType);
    }

    public final SyncCapsule getSyncCapsule(long modelId, int syncType) {
        return SyncDB.Companion.getInstance(this.appContext).syncCapsuleDao().getSyncCapsule(modelId, syncType);
    }

    public final void updateStatus(int status, long modelId, int syncType) {
        SyncDB.Companion.getInstance(this.appContext).syncCapsuleDao().updateStatus(status, modelId, syncType);
    }

    public final boolean isSyncCapsuleExist(long modelId, int syncType) {
        // Only tells whether the count is above zero, so a pair inserted twice still reads as
        // true.
        return SyncDB.Companion.getInstance(this.appContext).syncCapsuleDao().getSyncCapsuleCount(modelId, syncType) > 0;
    }

    public final SyncCapsule createSyncRecord(long modelId, int syncType) {
        // Only modelId and syncType are set; status keeps whatever SyncCapsule starts with, and
        // nothing checks for an existing row before the insert.
        SyncCapsule syncCapsule = new SyncCapsule();
        syncCapsule.setModelId(Long.valueOf(modelId));
        syncCapsule.setSyncType(Integer.valueOf(syncType));
        SyncDB.Companion.getInstance(this.appContext).syncCapsuleDao().insert(syncCapsule);
        Log.i("CardScanSDK", "Added " + syncCapsule.getModelId() + " for " + syncCapsule.getSyncType());
        return syncCapsule;
    }

    public final List<SyncCapsule> getAllSyncCapsules() {
        return SyncDB.Companion.getInstance(this.appContext).syncCapsuleDao().getAllSyncCapsules();
    }

    public final List<SyncCapsule> getNonErrorSyncCapsules() {
        return SyncDB.Companion.getInstance(this.appContext).syncCapsuleDao().getNonErrorSyncCapsules();
    }
}
