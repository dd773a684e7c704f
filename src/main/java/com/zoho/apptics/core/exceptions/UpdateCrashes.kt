/*
 * Writes the given crash records back in one DAO update call.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.updateCrashes(crashes: List<CrashStats>) {
    crashDao.updateAll(crashes)
}
