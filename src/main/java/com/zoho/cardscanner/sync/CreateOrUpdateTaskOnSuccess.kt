/*
 * Sends the status code of a task response, along with its capsule, to
 * deleteSyncRecordBasedOnStatus.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.api.models.APITasksResponse
import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal suspend fun SyncProcessor.createOrUpdateTaskOnSuccess(
    response: APITasksResponse?,
    syncCapsule: SyncCapsule
) {
    // If the response or its code is null, the !! throws a NullPointerException.
    deleteSyncRecordBasedOnStatus(response?.code!!, syncCapsule)
}
