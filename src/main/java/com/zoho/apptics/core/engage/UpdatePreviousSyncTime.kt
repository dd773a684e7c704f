/*
 * Stores the given timestamp as the previous sync time of one engagement row, through the DAO.
 */
package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

internal suspend fun updatePreviousSyncTime(db: AppticsDB, engagementRowId: Int, previousUpdateTime: Long) {
    db.getEngagementDao().updatePreviousSyncTime(engagementRowId, previousUpdateTime)
}
