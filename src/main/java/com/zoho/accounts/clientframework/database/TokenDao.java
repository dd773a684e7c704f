/*
 * Room access to IAMOAuthTokens rows by portalId: read one, insert, update a whole row, update
 * only token, scopes and expiry, or delete that portal's row.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface TokenDao {
    @Query("SELECT * FROM IAMOAuthTokens WHERE portalId = :portalId")
    public TokenTable get(String portalId);
    @Insert
    public void insert(TokenTable table);
    @Update
    public void update(TokenTable table);
    /**
     * refreshToken and enhancedVersion are left untouched here.
     */
    @Query("UPDATE IAMOAuthTokens SET token = :token, scopes = :scopes, expiry = :expiry WHERE portalId = :portalId")
    public void update(String portalId,String token,String scopes,long expiry);
    @Query("DELETE FROM IAMOAuthTokens WHERE portalId = :portalId")
    public void deleteAll(String portalId);
}
