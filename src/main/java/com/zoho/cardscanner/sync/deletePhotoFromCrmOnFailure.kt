/*
 * Marks a capsule's CRM photo-deletion sync as failed through the processor.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal fun deletePhotoFromCrmOnFailure(processor: SyncProcessor, syncCapsule: SyncCapsule) {
    processor.updateFailedStatus(syncCapsule)
}
