/*
 * Writes the given engagement back to its stored row through the DAO.
 */
package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

internal suspend fun updateEngagement(db: AppticsDB, engagement: EngagementStats) {
    db.getEngagementDao().update(engagement)
}
