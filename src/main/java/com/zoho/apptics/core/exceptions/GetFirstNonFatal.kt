/*
 * Starts a group's non-fatal walk by querying its device and user with row id 0.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.getFirstNonFatal(nonFatalGroup: ExceptionGroups) =
    nonFatalDao.getNonFatal(
        nonFatalGroup.deviceRowId,
        nonFatalGroup.userRowId,
        0,
        nonFatalGroup.firstAttemptTimestamp
    )
