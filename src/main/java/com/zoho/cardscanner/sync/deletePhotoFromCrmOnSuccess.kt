/*
 * Passes the CRM photo-deletion response's code, read from notesResponse, and the capsule to the
 * processor's status-based sync-record deletion.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.api.models.APIResponse
import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal fun deletePhotoFromCrmOnSuccess(processor: SyncProcessor, notesResponse: APIResponse?,
                                         syncCapsule: SyncCapsule) {
    processor.deleteSyncRecordBasedOnStatus(notesResponse?.code!!, syncCapsule)
}
