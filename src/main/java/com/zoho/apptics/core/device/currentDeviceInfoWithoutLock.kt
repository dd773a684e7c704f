/*
 * Runs the same deviceDao query as currentDeviceInfo and returns a nullable device info.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.currentDeviceInfoWithoutLock():AppticsDeviceInfo? = deviceDao.getCurrentDeviceInfo()
