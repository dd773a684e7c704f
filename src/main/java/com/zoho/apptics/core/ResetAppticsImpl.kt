/*
 * Clears locally stored Apptics state on one of two paths, both run on the IO dispatcher. reset
 * deletes device, user and JWT rows inside a single Room transaction. resetIfDCSwitched wipes
 * every preference file and all database tables, but first keeps a few saved values and writes
 * them back.
 */
package com.zoho.apptics.core

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.room.withTransaction

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResetAppticsImpl(
    private val context: Context,
    private val appticsDBWrapper: AppticsDBWrapper,
    private val preference: SharedPreferences
) : ResetApptics {

    /**
     * Empties the core preferences first, then the preferences of each module in modulesRegistry.
     */
    suspend fun clearAllPref() {
        withContext(Dispatchers.IO) {
            preference.edit {
                clear()
            }
            AppticsModule.modulesRegistry.forEach {
                it.preference.edit {
                    clear()
                }
            }
        }
    }

    override suspend fun reset() {
        withContext(Dispatchers.IO) {
            appticsDBWrapper.safeDbCall {
                // Room's withTransaction rolls back all three deletes if any one throws, so
                // devices, users and tokens are never left partly cleared.
                withTransaction {
                    deviceDao.resetDevices()
                    userDao.resetUsers()
                    jwtDao.clear()
                }
            }

            DebugLogger.debug("ResetApptics: Reset completed")
        }
    }

    override suspend fun resetIfDCSwitched() {
        DebugLogger.debug("ResetApptics: resetIfDCSwitched called")
        withContext(Dispatchers.IO) {
            DebugLogger.debug("ResetApptics: Call to reset")
            // These values are read before clearAllPref runs, because the clear would erase them;
            // deviceTrackingStatus falls back to 4 when it is absent.
            val randomId = preference.getString("randomId", null)
            val key = preference.getString("key", null)
            val deviceTrackingStatus = preference.getInt("deviceTrackingStatus", 4)
            clearAllPref() // Clears the shared preferences of core and of every registered module
            preference.edit {
                if (randomId != null) putString("randomId", randomId)
                if (key != null) putString("key", key)
                // Without this flag the tracking status is not restored and stays cleared.
                if (Apptics.retainUserPreferenceOnReset) {
                    putInt("deviceTrackingStatus", deviceTrackingStatus)
                }
                // Stores the base URL that getBaseUrl gives for the current context.
                putString("base_dc", getBaseUrl(context))
            }
            appticsDBWrapper.safeDbCall { clearAllTables() }
            DebugLogger.debug("ResetApptics: Reset done")
        }
    }
}
