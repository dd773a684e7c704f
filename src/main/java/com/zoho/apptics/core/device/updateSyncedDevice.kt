package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * The block body discards any result that deviceDao.update returns.
 */
suspend fun AppticsDB.updateSyncedDevice(info: AppticsDeviceInfo) { deviceDao.update(info) }
