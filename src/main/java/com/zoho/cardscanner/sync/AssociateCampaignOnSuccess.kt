/*
 * Sends the status code of a campaign association response, along with its sync capsule, to
 * deleteSyncRecordBasedOnStatus.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.api.models.APICampaignContactAssociationResponse
import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal suspend fun SyncProcessor.associateCampaignOnSuccess(
    response: APICampaignContactAssociationResponse?,
    syncCapsule: SyncCapsule
) {
    // If the response or its code is null, the !! throws a NullPointerException.
    deleteSyncRecordBasedOnStatus(response?.code!!, syncCapsule)
}
