/*
 * Room database for the PortalUser and TokenTable entities at schema version 3, exposing one DAO
 * per entity.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {PortalUser.class,TokenTable.class},version = 3,autoMigrations = {})
public abstract class AppDatabase extends RoomDatabase {
    public abstract PortalDao portalDao();
    public abstract TokenDao tokenDao();
}
