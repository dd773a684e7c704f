package com.zoho.apptics.core.exceptions;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface NonFatalDao {
    @Query("")
    Object getNonFatalGroups(Continuation<? super List<ExceptionGroups>> continuation);

    /**
     * This takes no Continuation, so it blocks the calling thread. Call it off the main thread.
     */
    @Query("")
    List<NonFatalStats> getNonFatals(ArrayList<Integer> rowIds);

    /**
     * Room finds each row by its primary key. Instances whose key has no stored row change
     * nothing.
     */
    @Update
    public Object updateAll(List<NonFatalStats> nonFatals, Continuation<? super Unit> continuation);

    @Query("")
    public Object getNonFatal(int deviceRowId, int userRowId, int exceptionHash, long maxTime, Continuation<? super NonFatalStats> continuation);

    /**
     * This is blocking too, with no Continuation.
     */
    @Query("")
    void resetAttempt(List<Integer> rowIds, long attemptCount);

    @Query("")
    public Object updateSyncFailedCounter(List<Integer> rowIds, Continuation<? super Unit> continuation);

    @Query("")
    public Object deleteNonFatals(List<Integer> rowIds, Continuation<? super Unit> continuation);

    @Query("")
    Object updatePreviousSyncTime(List<Integer> rowIds, long syncTime, Continuation<? super Unit> continuation);

    @Query("")
    public Object deleteNonFatalsWithSyncFailedThresold(int threshold, Continuation<? super Unit> continuation);

    @Query("")
    public Object deleteAttemptsExceed(Continuation<? super Unit> continuation);

    @Query("")
    Object deleteOlderNonFatals(long maxTime, Continuation<? super Unit> continuation);
}
