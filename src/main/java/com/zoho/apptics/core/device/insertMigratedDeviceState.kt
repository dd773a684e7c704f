/*
 * Stores a migrated device state through deviceDao.insert, the same call insertDeviceInfo makes.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.migrateDeviceInfo(state: AppticsDeviceInfo) = deviceDao.insert(state)
