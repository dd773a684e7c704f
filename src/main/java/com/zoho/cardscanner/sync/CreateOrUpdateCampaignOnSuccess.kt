/*
 * Sends the status code of a campaign response, along with its capsule, to
 * deleteSyncRecordBasedOnStatus.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.api.models.APICampaignResponse
import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal suspend fun SyncProcessor.createOrUpdateCampaignOnSuccess(
    response: APICampaignResponse?,
    syncCapsule: SyncCapsule
) {
    // If the response or its code is null, the !! throws a NullPointerException.
    deleteSyncRecordBasedOnStatus(response?.code!!, syncCapsule)
}
