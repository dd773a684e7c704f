/*
 * Passes the device info to deviceDao.update, and the block body drops any update result.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.markSynced(info: AppticsDeviceInfo) { deviceDao.update(info) }
