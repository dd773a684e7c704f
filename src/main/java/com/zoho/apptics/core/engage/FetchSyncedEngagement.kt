/*
 * Re-reads from the database the engagement held in an ObjectRef, matched by its row id.
 */
package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB
import kotlin.jvm.internal.Ref

internal suspend fun Ref.ObjectRef<EngagementStats>.fetchSyncedEngagement(db: AppticsDB): EngagementStats? {
    // A null element or a null rowId returns null before any query runs.
    return db.getEngagementDao().fetchEngagement(element?.rowId ?: return null)
}
