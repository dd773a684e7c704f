/*
 * Applies a sync response to one stored engagement row: a success deletes the row, and a failure
 * increments its sync-failure counter.
 */
package com.zoho.apptics.core.engage

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.network.AppticsResponse

internal suspend fun updateEngagementsWithResponse(db: AppticsDB, appticsResponse: AppticsResponse, engagementRowId: Int, impl: AppticsEngagementManagerImpl) {
    if (appticsResponse.isSuccess) {
        db.getEngagementDao().deleteEngagement(engagementRowId)
    } else {
        db.getEngagementDao().updateSyncFailedCounter(engagementRowId)
        // Only unknown-host and throttling failures also call resetAttempt on the manager, after
        // the counter has already been incremented; any other failure only increments the counter.
        if (appticsResponse.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST || appticsResponse.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
            DebugLogger.debug("Engagement sync failed for rowId ${engagementRowId} with status code ${appticsResponse.statusCode}")
            impl.resetAttempt(engagementRowId)
        }
    }
}
