/*
 * Holds one crash record as a Room entity: the crash payload as JSON text, first and last attempt
 * timestamps, a sync-failure counter, a retry count and a session start time, tied to a device row
 * and a user row. Room fills rowId on insert, and the other mutable fields are set through setters
 * after construction.
 */
package com.zoho.apptics.core.exceptions;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public final class CrashStats {
    /**
     * Fixed at construction, and the only fields that equals and hashCode read.
     */
    private final int deviceRowId;
    private final int userRowId;
    /**
     * With autoGenerate, Room treats the int default of 0 as unset and assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowId;
    private String crashJson;
    private long firstAttemptTimestamp;
    private long lastAttemptTimestamp;
    private int syncFailedCounter;
    private int retryCount;

    private long sessionStartTime;

    public CrashStats(int deviceRowId, int userRowId) {
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
        // Starts empty rather than null, so getCrashJson returns a non-null string until
        // setCrashJson changes it.
        this.crashJson = "";
    }

    public final int getRowId() {
        return rowId;
    }

    public final void setRowId(int rowId) {
        this.rowId = rowId;
    }


    public final String getCrashJson() {
        return crashJson;
    }

    public final void setCrashJson(String json) {
        crashJson = json;
    }

    public final void setFirstAttemptTimestamp(long attempt) {
        firstAttemptTimestamp = attempt;
    }

    public final void setLastAttemptTimestamp(long attempt) {
        lastAttemptTimestamp = attempt;
    }

    public final void setSyncFailedCounter(int counter) {
        syncFailedCounter = counter;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final long getLastAttemptTimestamp() {
        return lastAttemptTimestamp;
    }

    public final int getSyncFailedCounter() {
        return syncFailedCounter;
    }


    public final long getFirstAttemptTimestamp() {
        return firstAttemptTimestamp;
    }

    public final void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public final long getSessionStartTime() {
        return sessionStartTime;
    }

    public final int getDeviceRowId() {
        return deviceRowId;
    }

    public final int getUserRowId() {
        return userRowId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Also returns false for null, since instanceof is false for null.
        if (!(o instanceof CrashStats)) return false;
        CrashStats stats = (CrashStats) o;
        if (deviceRowId != stats.deviceRowId) return false;
        // Records with the same device and user rows compare equal even when rowId, crashJson or
        // counters differ.
        return userRowId == stats.userRowId;
    }

    @Override
    public int hashCode() {
        // For example, deviceRowId 2 and userRowId 5 give 2*31+5 = 67; large ids wrap around in
        // int arithmetic.
        return deviceRowId * 31 + userRowId;
    }

    @Override
    public String toString() {
        // Prints only the two ids, not the crash JSON.
        return "CrashStats(deviceRowId=" + deviceRowId + ", userRowId=" + userRowId + ")";
    }
}
