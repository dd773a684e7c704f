package com.zoho.accounts.zohoaccounts.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The cached MICS notification payload of a user (table MICSCache), valid until expiry. */
@Entity(tableName = "MICSCache")
public class MicsTable {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "ZUID")
    public String ZUID;
    @NonNull
    @ColumnInfo(name = "PAYLOAD_DATA")
    public String payloadData;
    @ColumnInfo(name = "EXPIRY")
    public long expiry;
}
