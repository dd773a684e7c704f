/*
 * Passes a note status code, which may be null, unchanged to deleteSyncRecordBasedOnStatus
 * together with its capsule.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal suspend fun SyncProcessor.createOrUpdateNoteOnSuccess(
    code: Int?,
    syncCapsule: SyncCapsule
) {
    deleteSyncRecordBasedOnStatus(code, syncCapsule)
}
