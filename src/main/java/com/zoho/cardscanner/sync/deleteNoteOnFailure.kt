/*
 * Marks a capsule's note-deletion sync as failed through the processor.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal fun deleteNoteOnFailure(processor: SyncProcessor, syncCapsule: SyncCapsule) {
    processor.updateFailedStatus(syncCapsule)
}
