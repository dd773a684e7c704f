package com.zoho.apptics.core.jwt;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface JwtDao {
    /**
     * Deletes every stored JWT row, for all devices.
     */
    @Query("DELETE FROM AppticsJwtInfo")
    Object clear(Continuation<? super Unit> continuation);

    /**
     * LIKE is not strict equality: SQLite treats % and _ in deviceId as wildcards and matches
     * ASCII letters case-insensitively.
     */
    @Query("SELECT * FROM AppticsJwtInfo WHERE mappedDeviceId LIKE :deviceId")
    Object getJwtInfo(String deviceId, Continuation<? super AppticsJwtInfo> continuation);

    @Insert
    Object insert(AppticsJwtInfo appticsJwtInfo, Continuation<? super Unit> continuation);

    @Update
    Object update(AppticsJwtInfo appticsJwtInfo, Continuation<? super Unit> continuation);
}
