/*
 * Room access to AppticsJwtInfo rows, each tied to a device by mappedDeviceId; clear empties the
 * table.
 */
package com.zoho.apptics.core.jwt

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update


@Dao
internal interface JwtDao {
    @Query("DELETE FROM AppticsJwtInfo")
    suspend fun clear()

    /**
     * LIKE ignores ASCII case and reads % and _ in the id as wildcards.
     */
    @Query("SELECT * FROM AppticsJwtInfo WHERE mappedDeviceId LIKE :deviceId")
    suspend fun getJwtInfo(deviceId: String): AppticsJwtInfo?

    @Insert
    suspend fun insert(appticsJwtInfo: AppticsJwtInfo)

    @Update
    suspend fun update(appticsJwtInfo: AppticsJwtInfo)
}
