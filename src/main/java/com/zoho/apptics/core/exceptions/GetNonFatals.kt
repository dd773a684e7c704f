/*
 * Loads the non-fatal rows for the given row ids through the non-fatal DAO.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.getNonFatals(rowIds: ArrayList<Int>) =
    nonFatalDao.getNonFatals(rowIds)
