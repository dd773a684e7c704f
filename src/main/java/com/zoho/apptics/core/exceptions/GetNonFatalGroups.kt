/*
 * Returns the non-fatal groups straight from the non-fatal DAO, with no filtering here.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.getNonFatalGroups() = nonFatalDao.getNonFatalGroups()
