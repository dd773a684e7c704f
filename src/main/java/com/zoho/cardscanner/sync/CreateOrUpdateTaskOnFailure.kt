/*
 * Routes the sync capsule of a failed task create or update to updateFailedStatus.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal suspend fun SyncProcessor.createOrUpdateTaskOnFailure(syncCapsule: SyncCapsule) {
    updateFailedStatus(syncCapsule)
}
