package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Same body as markSynced; any update result is dropped here too.
 */
internal suspend fun AppticsDB.updateSyncedDeviceThird(info: AppticsDeviceInfo) { deviceDao.update(info) }
