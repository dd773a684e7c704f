/*
 * Stores a migrated user through userDao.insert and returns the Long that insert gives back.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.user.AppticsUserInfo

internal suspend fun AppticsDB.migrateUserInfo(user: AppticsUserInfo):Long = userDao.insert(user)
