/*
 * Declares Room operations on OAuth token rows: lookups and deletions by zuid with or without
 * type, two update forms, and a row insert.
 */
package com.zoho.accounts.zohoaccounts.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TokenDao {
        /**
         * Returns one row; the unique index on type and ZUID in IAMOAuthTokens allows at most one
         * row for each non-null pair.
         */
        @Query("")
        TokenTable get(String zuid, String type);

        @Query("")
        List<TokenTable> getTokens(String zuid, String type);

        @Query("")
        void update(String zuid, String uniqueID, String token, String scopes, long expiry, String type);
        @Query("")
        void updateTempToken(String zuid, String token, String scopes, String type, long expiry, String state, String apiDomain);

        @Insert
        void insert(TokenTable tokenTable);

        @Query("")
        void deleteAllOf(String zuid);
        @Query("")
        void deleteAllOfForType(String zuid, String type);
}
