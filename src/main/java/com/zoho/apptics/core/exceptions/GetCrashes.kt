/*
 * Loads the crash rows for the given row ids through the crash DAO.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.getCrashes(rowIds: ArrayList<Int>) = crashDao.getCrashes(rowIds)
