/*
 * Steps a group's non-fatal walk on from the record in the reference, or yields null when it holds
 * none.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB
import kotlin.jvm.internal.Ref

internal suspend fun AppticsDB.getNextNonFatal(
    nextNonFatal: Ref.ObjectRef<NonFatalStats?>,
    nonFatalGroup: ExceptionGroups
) = nextNonFatal.element?.run {
    nonFatalDao.getNonFatal(
        nonFatalGroup.deviceRowId,
        nonFatalGroup.userRowId,
        rowId,
        firstAttemptTimestamp
    )
}
