/*
 * Room queries over AppticsDeviceInfo: a device is found by its Apptics device id or by rowId, and
 * the row with the highest rowId counts as the current device. After resetDevices, both latest-row
 * reads return null.
 */
package com.zoho.apptics.core.device

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update


@Dao
internal interface DeviceDao {


    @Query("SELECT * FROM AppticsDeviceInfo WHERE deviceId = :appticsDeviceId")
    suspend fun getDeviceInfoWithAppticsDeviceId(appticsDeviceId: String): AppticsDeviceInfo?

    @Query("SELECT * FROM AppticsDeviceInfo WHERE rowId = :rowId")
    suspend fun getDeviceInfoWithRowId(rowId: Int): AppticsDeviceInfo?


    /**
     * Reads the uuid of the row with the highest rowId. The result is null when the
     * table is empty.
     */
    @Query("SELECT uuid FROM AppticsDeviceInfo WHERE rowId = (SELECT MAX(rowId) FROM AppticsDeviceInfo)")
    suspend fun getUuidForLastSyncedDevice(): String?


    @Insert
    suspend fun insert(deviceInfo: AppticsDeviceInfo): Long

    /**
     * Room matches the row by the entity's primary key; if no row matches, nothing changes.
     */
    @Update
    suspend fun update(deviceInfo: AppticsDeviceInfo)

    @Query("SELECT * FROM AppticsDeviceInfo  ORDER BY rowId DESC LIMIT 1")
    suspend fun getCurrentDeviceInfo(): AppticsDeviceInfo?

    @Query("DELETE FROM AppticsDeviceInfo")
    suspend fun resetDevices()

}
