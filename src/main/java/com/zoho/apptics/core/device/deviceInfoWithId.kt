/*
 * Looks up device info by passing the given id to deviceDao.getDeviceInfoWithRowId.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.deviceInfoById(id: Int) = deviceDao.getDeviceInfoWithRowId(id)
