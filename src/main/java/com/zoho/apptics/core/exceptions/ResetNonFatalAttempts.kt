/*
 * Resets the attempt data of the given non-fatal rows through the non-fatal DAO, using
 * previousSyncNonFatalStatsTimestamp; unlike the crash variant it is not declared suspend.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB

internal fun ExceptionManagerImpl.resetNonFatalAttempts(
    db: AppticsDB,
    rows: ArrayList<Int>,
) = db.nonFatalDao.apply {
    this.resetAttempt(rows, previousSyncNonFatalStatsTimestamp.get())
    DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rows")
}
