/*
 * Holds one stored engagement record for a user and device pair, with its JSON payload, its
 * session start, and the retry and sync-failure counts that EngagementDao's queries read and
 * change. Identity for equals and hashCode comes only from the two ids, while Room keys rows by
 * the generated rowId.
 */
package com.zoho.apptics.core.engage;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public final class EngagementStats {

    private final int userRowId;
    private final int deviceRowId;
    /**
     * With autoGenerate, a rowId of 0 on insert lets the database pick the key, and setRowId lets
     * Room fill the key back in when it reads rows.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowId;
    private long sessionStartTime;
    /*Used for providing the first attempt*/
    private long firstAttemptTimestamp=0;

    /*Used for providing the last attempt*/
    private long lastAttemptTimestamp=0;
    private String statsJson;
    // Rows whose retry count reaches the limit are deleted
    private int retryCount;
    private int syncFailedCounter;

    /**
     * Takes the device id first and the user id second, the reverse of the field order, so
     * swapping the arguments silently stores the wrong pair.
     */
    public EngagementStats(int deviceRowId, int userRowId) {
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
        this.statsJson = "";
    }

    /**
     * Two records with different rowId but the same device and user ids compare equal, so a set of
     * them keeps only one per pair.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EngagementStats)) {
            return false;
        }
        EngagementStats stats = (EngagementStats) o;
        if (this.deviceRowId != stats.deviceRowId) {
            return false;
        }
        return this.userRowId == stats.userRowId;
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

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final int getRowId() {
        return this.rowId;
    }

    public final long getSessionStartTime() {
        return this.sessionStartTime;
    }

    public final String getStatsJson() {
        return this.statsJson;
    }

    public final int getSyncFailedCounter() {
        return this.syncFailedCounter;
    }

    public final int getUserRowId() {
        return this.userRowId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it uses the same two ids; for device 2 and user 3 it
        // gives 2 * 31 + 3 = 65.
        return this.deviceRowId * 31 + this.userRowId;
    }


    public final void setFirstAttemptTimestamp(long firstAttemptTimestamp) {
        this.firstAttemptTimestamp = firstAttemptTimestamp;
    }

    public final void setLastAttemptTimestamp(long lastAttemptTimestamp) {
        this.lastAttemptTimestamp = lastAttemptTimestamp;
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

    public final void setStatsJson(String statsJson) {
        this.statsJson = statsJson;
    }

    public final void setSyncFailedCounter(int syncFailedCounter) {
        this.syncFailedCounter = syncFailedCounter;
    }

    @Override
    public String toString() {
        return "EngagementStats(deviceRowId=" + deviceRowId + ", userRowId=" + userRowId + ")";
    }
}
