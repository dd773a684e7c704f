/*
 * Passes each pending sync capsule to the processor in list order, waiting for each call to finish
 * before starting the next.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule
import kotlinx.coroutines.CoroutineScope

internal class ProcessPendingSyncsTask(
    private val syncCapsules: List<SyncCapsule>,
    private val processor: SyncProcessor,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // An empty list returns at once without calling the processor.
        for (capsule in syncCapsules) {
            processor.process(capsule, null)
        }
    }
}
