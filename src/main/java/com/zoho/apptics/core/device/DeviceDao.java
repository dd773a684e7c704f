package com.zoho.apptics.core.device;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface DeviceDao {


    @Query("SELECT * FROM AppticsDeviceInfo WHERE appticsDeviceId = :appticsDeviceId")
    Object getDeviceInfoWithAppticsDeviceId (String appticsDeviceId, Continuation<? super AppticsDeviceInfo> $completion);

    @Query("SELECT * FROM AppticsDeviceInfo WHERE rowId = :rowId")
    Object getDeviceInfoWithRowId (int rowId, Continuation<? super AppticsDeviceInfo> $completion);


    /**
     * Reads the appticsDeviceId of the row with the highest rowId. The result is null when the
     * table is empty.
     */
    @Query("SELECT appticsDeviceId FROM AppticsDeviceInfo WHERE rowId = (SELECT MAX(rowId) FROM AppticsDeviceInfo)")
    Object getUuidForLastSyncedDevice (Continuation<? super String> $completion);


    /**
     * The resumed value is the rowId of the new row.
     */
    @Insert
    Object insert (AppticsDeviceInfo deviceInfo, Continuation<? super Long> $completion);

    @Update
    Object update (AppticsDeviceInfo deviceInfo, Continuation<? super Unit> $completion);

    /**
     * Picks the same highest-rowId row as getUuidForLastSyncedDevice, but as a full entity. The
     * result is null when the table is empty.
     */
    @Query("SELECT * FROM AppticsDeviceInfo  ORDER BY rowId DESC LIMIT 1")
    Object getCurrentDeviceInfo (Continuation<? super AppticsDeviceInfo> $completion);

    /**
     * Removes every device row, so both "last device" queries return null until the next insert.
     */
    @Query("DELETE FROM AppticsDeviceInfo")
    Object resetDevices (Continuation<? super Unit> $completion);

}
