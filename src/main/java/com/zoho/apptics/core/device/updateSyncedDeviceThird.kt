package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Same body as updateSyncedDevice; any update result is dropped here too.
 */
suspend fun AppticsDB.updateSyncedDeviceThird(info: AppticsDeviceInfo) { deviceDao.update(info) }
