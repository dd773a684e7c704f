/*
 * Resets the attempt data of the given crash rows through the crash DAO, using the value held in
 * previousSyncCrashTimestamp, then logs the rows.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB

internal suspend fun ExceptionManagerImpl.resetCrashAttempts(
    db: AppticsDB,
    rows: ArrayList<Int>,
) = db.crashDao.apply {
    this.resetAttempt(rows, previousSyncCrashTimestamp.get())
    DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rows")
}
