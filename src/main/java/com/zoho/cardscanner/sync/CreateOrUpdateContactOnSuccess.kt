/*
 * Sends the status code of a contact response, along with its capsule, to
 * deleteSyncRecordBasedOnStatus.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.api.models.APIContactResponse
import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal suspend fun SyncProcessor.createOrUpdateContactOnSuccess(
    response: APIContactResponse?,
    syncCapsule: SyncCapsule
) {
    // If the response or its code is null, the !! throws a NullPointerException.
    deleteSyncRecordBasedOnStatus(response?.code!!, syncCapsule)
}
