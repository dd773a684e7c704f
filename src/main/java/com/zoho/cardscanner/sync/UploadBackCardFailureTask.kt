/*
 * When invoked, asks the processor to mark this one sync capsule as failed.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule
import kotlinx.coroutines.CoroutineScope

internal class UploadBackCardFailureTask(
    private val processor: SyncProcessor,
    private val syncCapsule: SyncCapsule,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        processor.updateFailedStatus(syncCapsule)
    }
}
