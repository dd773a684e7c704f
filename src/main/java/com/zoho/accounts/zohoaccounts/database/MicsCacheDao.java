/*
 * Declares the two Room operations on MICSCache: inserting one row and deleting the rows of a
 * given zuid.
 */
package com.zoho.accounts.zohoaccounts.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface MicsCacheDao {
        @Insert
        void insert(MicsTable micsTable);

        @Query("DELETE FROM MICSCACHE WHERE ZUID = :zuid")
        void deleteAllOf(String zuid);
}
