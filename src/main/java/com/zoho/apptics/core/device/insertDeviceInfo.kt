/*
 * Hands the given device info to deviceDao.insert and returns whatever that insert returns.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.insertDeviceInfo(info: AppticsDeviceInfo) = deviceDao.insert(info)
