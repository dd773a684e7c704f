/*
 * Stores a crash record through the crash DAO and returns the insert result converted to Int.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

private suspend fun insertCrash(
    db: AppticsDB,
    crash: CrashStats
) = db.crashDao.insert(crash).toInt()
