/*
 * Prunes stored non-fatals in three passes on one DAO (by sync failures, age and attempts), then
 * returns that DAO for further queries.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import java.util.Calendar

internal suspend fun AppticsDB.deleteStaleNonFatals(
    impl: ExceptionManagerImpl,
    cal: Calendar
): NonFatalDao {
    val dao = nonFatalDao
    dao.deleteNonFatalsWithSyncFailedThresold(impl.syncFailedThreshold)
    // Rows older than this calendar instant, in epoch milliseconds, are removed.
    dao.deleteOlderNonFatals(cal.timeInMillis)
    dao.deleteAttemptsExceed()
    DebugLogger.debug("AppticsCrashTracker - Removed the old non fatal that are either greater than ${impl.syncFailedThreshold} or older than 7 days.")
    return dao
}
