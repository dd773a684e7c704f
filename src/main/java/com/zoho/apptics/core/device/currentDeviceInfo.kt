/*
 * Suspends to read the current device info from deviceDao, and the result may be null.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.currentDeviceInfo():AppticsDeviceInfo? = deviceDao.getCurrentDeviceInfo()
