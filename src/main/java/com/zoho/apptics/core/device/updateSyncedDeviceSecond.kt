package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Same body as markSynced, so the two currently behave identically.
 */
internal suspend fun AppticsDB.markAnonSynced(info: AppticsDeviceInfo) { deviceDao.update(info) }
