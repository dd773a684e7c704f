/*
 * Gives one shared access point to a Room database of portal users and OAuth tokens. getInstance
 * builds the database once, and every instance method then delegates to the portal or token DAO on
 * the static database, with queries allowed on the main thread. updateUserScopes normalizes scopes
 * through getOrderedScopes before storing them.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

class DBHelper {
    private static final Object LOCK = new Object();
    private static DBHelper sInstance = null;
    /**
     * Set by createDb before sInstance is published, so instance methods can rely on it.
     */
    private static AppDatabase mDb;

    private DBHelper() {
    }

    private static void createDb(Context context) {
         // The two migrations cover versions 1 to 2 and 2 to 3; any other version change with no
         // path makes Room drop and recreate the tables, losing stored users and tokens.
         mDb = Room.databaseBuilder(context.getApplicationContext(),
                AppDatabase.class, "iam-internal-client-portal-oauthlib.db")
                .allowMainThreadQueries().fallbackToDestructiveMigration()
                 .addMigrations(migration1To2())               .addMigrations(migration2To3())
                .build();
    }

    /**
     * The context is used only on the first call, and only its application context is kept by the
     * database builder.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    createDb(context);
                    sInstance = new DBHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Splits on commas, then sorts and removes duplicates through a TreeSet, then lowercases; for
     * example "profile,email,profile" becomes "email,profile". Sorting is case-sensitive and comes
     * before lowercasing. A string with no comma is only lowercased, and null stays null.
     */
    public static String getOrderedScopes(String scopes) {

        if (scopes != null && scopes.contains(",")) {
            StringBuilder stringBuilder = new StringBuilder();
            TreeSet<String> set = new TreeSet<>();

            String[] scopeArray = scopes.split(",");
            List<String> list = Arrays.asList(scopeArray);

            set.addAll(list);
            for (String string : set) {
                stringBuilder.append(",").append(string);
            }

            // Drops the leading comma added before the first scope.
            scopes = stringBuilder.toString().substring(1);
        }

        return scopes == null ? null : scopes.toLowerCase();
    }

    private static Migration migration1To2() {
        return new Migration(1, 2) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Existing token rows get enhancedVersion 0.
                database.execSQL("ALTER TABLE IAMOAuthTokens ADD COLUMN enhancedVersion INTEGER NOT NULL DEFAULT 0");
            }
        };
    }

    private static Migration migration2To3() {
        return new Migration(2, 3) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Rebuilds the token table keyed by portalId, with a foreign key to APPUSER. Only
                // the row with the latest expiry is copied, and SELECT * needs the old column
                // order to match the new one.
                database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`portalId` TEXT NOT NULL, `token` TEXT NOT NULL, `refreshToken` TEXT, `scopes` TEXT, `expiry` INTEGER NOT NULL, `enhancedVersion` INTEGER NOT NULL, PRIMARY KEY(`portalId`), FOREIGN KEY(`portalId`) REFERENCES `APPUSER`(`portalId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                database.execSQL("INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens order by expiry Desc limit 1;");
                database.execSQL("DROP TABLE IAMOAuthTokens;");
                database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
            }
        };
    }

    void addPortalUser(PortalUser user) {
        mDb.portalDao().insert(user);
    }

    void addToken(TokenTable loginTable) {
        mDb.tokenDao().insert(loginTable);
    }

    void deleteAll(String portalId) {
        mDb.tokenDao().deleteAll(portalId);
    }

    void deletePortalUser(String portalId) {
        mDb.portalDao().delete(portalId);
    }

    PortalUser getPortalUser(String portalId) {
        return mDb.portalDao().get(portalId);
    }

    TokenTable getToken(PortalUser user) {
        return mDb.tokenDao().get(user.portalId);
    }

    /**
     * A token row for portalId must exist, since the result of get is used without a check.
     */
    public void updateEnhancedVersion(String portalId, int currentVersion) {

        TokenTable tokenTable = mDb.tokenDao().get(portalId);
        tokenTable.enhancedVersion = currentVersion;
        mDb.tokenDao().update(tokenTable);
    }

    void updateToken(String portalId, String accessToken, String scopes, long userId) {
        mDb.tokenDao().update(portalId, accessToken, scopes, userId);
    }

    void updateUserScopes(String loginId, String scopes) {

        // With no token row for the login ID, nothing is written.
        TokenTable token = mDb.tokenDao().get(loginId);
        if (token != null) {
            String orderedScopes = getOrderedScopes(scopes);
            token.scopes = orderedScopes;
            mDb.tokenDao().update(token);
        }
    }

    TokenTable getToken(String portalId) {
        return mDb.tokenDao().get(portalId);
    }
}
