package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse
import com.zoho.cardscanner.sync.data.models.SyncCapsule
import kotlinx.coroutines.CoroutineScope

internal class UploadPhotoSuccessTask(
    private val processor: SyncProcessor,
    private val contactResponse: APIContactResourceResponse?,
    private val syncCapsule: SyncCapsule,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null response or null code is passed on as a null code, which the processor acts
        // on like any other status.
        processor.deleteSyncRecordBasedOnStatus(contactResponse?.code, syncCapsule)
    }
}
