/*
 * Room access to APPUSER rows by portalId: get returns the matching user or null, insert stores a
 * PortalUser, and delete removes the row for an id.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface PortalDao {
    @Query("SELECT * FROM APPUSER WHERE portalId = :portalId")
    public PortalUser get(String portalId);
    @Insert
    public void insert(PortalUser user);
    @Query("DELETE FROM APPUSER WHERE portalId = :portalId")
    public void delete(String portalId);
}
