package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Same body as updateSyncedDevice, so the two currently behave identically.
 */
suspend fun AppticsDB.updateSyncedDeviceSecond(info: AppticsDeviceInfo) { deviceDao.update(info) }
