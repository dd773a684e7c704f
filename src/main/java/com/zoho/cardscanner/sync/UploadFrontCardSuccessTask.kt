/*
 * When invoked, hands the stored status code and capsule to the processor's status-based deletion
 * of the sync record.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule
import kotlinx.coroutines.CoroutineScope

internal class UploadFrontCardSuccessTask(
    private val processor: SyncProcessor,
    private val code: Int?,
    private val syncCapsule: SyncCapsule,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The processor receives the code unchanged, including null.
        processor.deleteSyncRecordBasedOnStatus(code, syncCapsule)
    }
}
