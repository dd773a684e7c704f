/*
 * Writes the given non-fatal records back in one DAO update call.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.updateNonFatals(nonFatals: List<NonFatalStats>) {
    nonFatalDao.updateAll(nonFatals)
}
