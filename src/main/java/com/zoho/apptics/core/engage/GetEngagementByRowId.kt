/*
 * Looks up one engagement row by its id through the DAO, passing a null result through.
 */
package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

internal suspend fun getEngagementByRowId(db: AppticsDB, engagementRowId: Int): EngagementStats? {
    return db.getEngagementDao().getEngagement(engagementRowId)
}
