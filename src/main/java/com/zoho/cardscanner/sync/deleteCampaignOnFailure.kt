/*
 * Marks a capsule's campaign-deletion sync as failed through the processor.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal fun deleteCampaignOnFailure(processor: SyncProcessor, syncCapsule: SyncCapsule) {
    processor.updateFailedStatus(syncCapsule)
}
