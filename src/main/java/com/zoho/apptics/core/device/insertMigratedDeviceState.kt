package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Same DAO insert as insertDeviceInfo; the migrated state is a device row.
 */
suspend fun AppticsDB.insertMigratedDeviceState(state: AppticsDeviceInfo) = deviceDao.insert(state)
