/*
 * Returns whatever engagement row the DAO's no-argument fetch yields; the result may be null.
 */
package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

internal suspend fun fetchLatestEngagement(db: AppticsDB): EngagementStats? {
    return db.getEngagementDao().fetchEngagement()
}
