/*
 * Declares the Room queries for TokenRefreshInfo rows, each keyed by a ZUID and a refresh reason:
 * fetch one row by both, insert replacing any conflicting row, and delete every row for one ZUID.
 */
package com.zoho.accounts.zohoaccounts.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zoho.accounts.zohoaccounts.TokenRefreshInfo;

@Dao
public interface TokenRefreshDao {
    @Query("SELECT * FROM TokenRefreshInfo WHERE ZUID = :ZUID AND tokenRefreshReason = :tokenRefreshReason")
    TokenRefreshInfo getTokenRefreshInfo(String ZUID, String tokenRefreshReason);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(TokenRefreshInfo tokenRefreshInfo);

    @Query("DELETE FROM TokenRefreshInfo WHERE ZUID = :ZUID")
    void deleteAllForUser(String ZUID);
}
