/*
 * Room entity for one stored token, keyed by its non-null token string; apiDomain and state
 * default to empty strings rather than null when unset.
 */
package com.zoho.accounts.zohoaccounts.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class TokenTable {
    @ColumnInfo
    public String ZUID;

    @NonNull
    @PrimaryKey
    public String token;

    @ColumnInfo
    public String scopes;

    @ColumnInfo
    public long expiry;

    @ColumnInfo
    public String type;

    @ColumnInfo
    public String apiDomain = "";

    @ColumnInfo
    public String state="";
}
