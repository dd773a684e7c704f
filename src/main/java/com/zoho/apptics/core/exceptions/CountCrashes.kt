/*
 * Counts stored crash records by delegating to the crash DAO.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

private suspend fun countCrashes(
    db: AppticsDB
) = db.crashDao.count()
