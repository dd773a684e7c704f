package com.zoho.accounts.clientframework.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

/**
 * A portal user's tokens (table IAMOAuthTokens, one row per portal). expiry is the time in
 * milliseconds at which the access token runs out.
 */
@Entity(tableName = "IAMOAuthTokens", foreignKeys = @ForeignKey(entity = PortalUser.class, parentColumns = "portalId", childColumns = "portalId"))
public class TokenTable {
    @PrimaryKey
    @NonNull
    public String portalId;
    @NonNull
    public String token;
    public String refreshToken;
    public String scopes;
    public long expiry;
    public int enhancedVersion;

    public String getAuthToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getMillisRemaining() {
        return expiry - System.currentTimeMillis();
    }

    public boolean hasExpired() {
        return getMillisRemaining() <= 0;
    }
}
