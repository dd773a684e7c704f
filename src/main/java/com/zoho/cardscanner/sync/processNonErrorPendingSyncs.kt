/*
 * Sends each capsule to processor.process in list order with null as the second argument; an empty
 * list does nothing.
 */
package com.zoho.cardscanner.sync

import com.zoho.cardscanner.sync.data.models.SyncCapsule

internal fun processNonErrorPendingSyncs(processor: SyncProcessor, syncCapsules: List<SyncCapsule>) {
    syncCapsules.forEach {
        processor.process(it, null)
    }
}
