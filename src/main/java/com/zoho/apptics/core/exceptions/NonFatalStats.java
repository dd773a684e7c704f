/*
 * Room entity row for one non-fatal record: the JSON payload plus the device, user and session row
 * ids it belongs to, with attempt timestamps, a retry count and a sync-failure counter kept as
 * mutable bookkeeping. The three ids are fixed at construction; everything else is set afterwards
 * through setters, and rowId is filled by Room on insert. Equality, hashing and toString use only
 * deviceRowId, userRowId and sessionId, so two rows with different payloads or row ids compare
 * equal when those three match.
 */
package com.zoho.apptics.core.exceptions;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public final class NonFatalStats {
    private final int deviceRowId;
    private long firstAttemptTimestamp;
    private long lastAttemptTimestamp;
    private int retryCount;
    /**
     * Stays 0 until Room inserts the row and assigns a generated key; with autoGenerate, a 0 value
     * is what tells Room to generate one.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowId;
    private long sessionStartTime;
    private final long sessionId;
    private final int userRowId;
    /**
     * Starts as an empty string, not null, so a row built without a payload still holds a non-null
     * value.
     */
    private String nonFatalJson = "";
    private int syncFailedCounter;

    public NonFatalStats(int deviceRowId, int userRowId, long sessionId) {
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
        this.sessionId = sessionId;
    }

    public final int getDeviceRowId() {
        return this.deviceRowId;
    }

    public final long getFirstAttemptTimestamp() {
        return this.firstAttemptTimestamp;
    }

    public final long getLastAttemptTimestamp() {
        return this.lastAttemptTimestamp;
    }

    public final String getNonFatalJson() {
        return this.nonFatalJson;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final int getRowId() {
        return this.rowId;
    }

    public final long getSessionId() {
        return this.sessionId;
    }

    public final long getSessionStartTime() {
        return this.sessionStartTime;
    }

    public final int getSyncFailedCounter() {
        return this.syncFailedCounter;
    }

    public final int getUserRowId() {
        return this.userRowId;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike; for example device 1,
        // user 2 and session 3 give (1*31+2)*31+3 = 1026.
        return (((this.deviceRowId * 31) + this.userRowId) * 31) + Long.hashCode(this.sessionId);
    }

    public final void setFirstAttemptTimestamp(long firstAttemptTimestamp) {
        this.firstAttemptTimestamp = firstAttemptTimestamp;
    }

    public final void setLastAttemptTimestamp(long lastAttemptTimestamp) {
        this.lastAttemptTimestamp = lastAttemptTimestamp;
    }

    public final void setNonFatalJson(String nonFatalJson) {
        this.nonFatalJson = nonFatalJson;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public final void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public final void setSyncFailedCounter(int syncFailedCounter) {
        this.syncFailedCounter = syncFailedCounter;
    }

    @Override
    public String toString() {
        return "NonFatalStats(deviceRowId=" + this.deviceRowId + ", userRowId=" + this.userRowId + ", sessionId=" + this.sessionId + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NonFatalStats)) {
            return false;
        }
        NonFatalStats nonFatalStats = (NonFatalStats) obj;
        return this.deviceRowId == nonFatalStats.deviceRowId && this.userRowId == nonFatalStats.userRowId && this.sessionId == nonFatalStats.sessionId;
    }
}
