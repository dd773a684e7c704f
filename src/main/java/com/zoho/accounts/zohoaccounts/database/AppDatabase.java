package com.zoho.accounts.zohoaccounts.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.zoho.accounts.zohoaccounts.TokenRefreshInfo;
import com.zoho.accounts.zohoaccounts.UserTable;

/** The sign-in SDK's database iamoauthlib.db (version 16): users, tokens, MICS cache, token refresh times. */
@Database(entities = {UserTable.class, TokenTable.class, MicsTable.class, TokenRefreshInfo.class}, version = 16)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao userDao();

    public abstract TokenDao tokenDao();

    public abstract MicsCacheDao micsCacheDao();

    public abstract TokenRefreshDao tokenRefreshDao();
}
