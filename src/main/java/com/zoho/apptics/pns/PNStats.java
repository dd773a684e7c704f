/*
 * Room entity for one row of the PNStats table. The constructor fills every column except
 * syncFailedCounter, which starts at 0 and changes only through its setter, so rows read back have
 * it applied after construction.
 */
package com.zoho.apptics.pns;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public final class PNStats {

    /**
     * A rowId of 0 is bound through nullif(?, 0) on insert, so SQLite assigns a fresh id instead
     * of storing 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowId;

    private final int deviceRowId;

    private final boolean isAnon;

    private final int status;

    private final long timeStamp;

    private final long notificationId;

    /**
     * Counts failed sync attempts; the DAO raises it by one per failure and deletes rows once it
     * reaches a threshold.
     */
    private int syncFailedCounter;

    public PNStats(
            int rowId,
            int deviceRowId,
            boolean isAnon,
            int status,
            long timeStamp,
            long notificationId) {
        this.rowId = rowId;
        this.deviceRowId = deviceRowId;
        this.isAnon = isAnon;
        this.status = status;
        this.timeStamp = timeStamp;
        this.notificationId = notificationId;
    }

    public final int getDeviceRowId() {
        return this.deviceRowId;
    }

    public final long getNotificationId() {
        return this.notificationId;
    }

    public final int getRowId() {
        return this.rowId;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getSyncFailedCounter() {
        return this.syncFailedCounter;
    }

    public final long getTimeStamp() {
        return this.timeStamp;
    }

    public final boolean isAnon() {
        return this.isAnon;
    }

    public final void setSyncFailedCounter(int counter) {
        this.syncFailedCounter = counter;
    }
}
