/*
 * Room entity for one SyncCapsule row, holding a primary key, a model id, a sync type and a
 * status. All four are nullable wrappers, so SQL NULL survives a round trip through the DAO as
 * null.
 */
package com.zoho.cardscanner.sync.data.models;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public final class SyncCapsule {
    @PrimaryKey
    @Nullable
    private Long _id;
    @Nullable
    private Long modelId;
    @Nullable
    private Integer syncType;

    @Nullable
    private Integer status;

    @Nullable
    public final Long getModelId() {
        return this.modelId;
    }

    @Nullable
    public final Integer getStatus() {
        return this.status;
    }

    @Nullable
    public final Integer getSyncType() {
        return this.syncType;
    }

    @Nullable
    public final Long get_id() {
        return this._id;
    }

    public final void setModelId(@Nullable Long modelId) {
        this.modelId = modelId;
    }

    public final void setStatus(@Nullable Integer status) {
        this.status = status;
    }

    public final void setSyncType(@Nullable Integer syncType) {
        this.syncType = syncType;
    }

    public final void set_id(@Nullable Long id) {
        this._id = id;
    }

    /**
     * A new capsule starts with status 2000, so an insert without setStatus stores 2000, which
     * passes both the != 2001 and the != 2003 filters in the DAO.
     */
    public SyncCapsule() {
        this.status = 2000;
    }
}
