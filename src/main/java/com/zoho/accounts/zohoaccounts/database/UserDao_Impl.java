/*
 * Carries out UserDao's reads and writes on the APPUSER table through Room. Insert and update both
 * bind a UserTable's fields through bindAll in one fixed column order, and every write runs in its
 * own transaction; shared statements are acquired before and released after it. Every read goes
 * through query, which maps each cursor row onto a new UserTable column by column and closes the
 * cursor and releases the query even when mapping throws. queryOne narrows a one-parameter read to
 * its first row, or null.
 */
package com.zoho.accounts.zohoaccounts.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.zohoaccounts.UserTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs UserDao's queries on APPUSER (columns as AppDatabase_Impl creates them), each write in its own
 * transaction.
 */
public final class UserDao_Impl implements UserDao {
    /**
     * The database that every adapter, shared statement and query in this class is built on and
     * runs against.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<UserTable> __insertionAdapterOfUserTable;

    private final EntityDeletionOrUpdateAdapter<UserTable> __updateAdapterOfUserTable;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    private final SharedSQLiteStatement __preparedStmtOfUpdateProfileUpdatedTine;

    public UserDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        // OR REPLACE means a row that would clash on a primary or unique key is replaced instead
        // of the insert failing.
        this.__insertionAdapterOfUserTable = new EntityInsertionAdapter<UserTable>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `APPUSER` (`ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`ENHANCED_VERSION`,`INFO_UPDATED_TIME`,`CURR_SCOPES`,`BASE_URL`,`SIGNED_IN`,`STATUS`,`APP_LOCK_STATUS`,`MFA_WITH_BIOMETRIC_CONFIGURED`,`MFA_SETUP_COMPLETED`,`LOCALE`,`GENDER`,`FIRST_NAME`,`LAST_NAME`,`TIME_ZONE`,`PROFILE_UPDATED_TIME`,`LOCATION_META`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserTable entity) {
                bindAll(statement, entity);
            }
        };
        this.__updateAdapterOfUserTable = new EntityDeletionOrUpdateAdapter<UserTable>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // OR ABORT makes a constraint clash fail the statement; parameters 1 to 21 are the
                // SET values and 22 is the WHERE key.
                return "UPDATE OR ABORT `APPUSER` SET `ZUID` = ?,`EMAIL` = ?,`DISPLAYNAME` = ?,`ONEAUTHLOGGEDIN` = ?,`LOCATION` = ?,`ENHANCED_VERSION` = ?,`INFO_UPDATED_TIME` = ?,`CURR_SCOPES` = ?,`BASE_URL` = ?,`SIGNED_IN` = ?,`STATUS` = ?,`APP_LOCK_STATUS` = ?,`MFA_WITH_BIOMETRIC_CONFIGURED` = ?,`MFA_SETUP_COMPLETED` = ?,`LOCALE` = ?,`GENDER` = ?,`FIRST_NAME` = ?,`LAST_NAME` = ?,`TIME_ZONE` = ?,`PROFILE_UPDATED_TIME` = ?,`LOCATION_META` = ? WHERE `ZUID` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserTable entity) {
                bindAll(statement, entity);
                // The WHERE key is the entity's own ZUID, so the row chosen is the one whose ZUID
                // SET writes back into column 1.
                bindString(statement, 22, entity.ZUID);
            }
        };
        // Shared statements are compiled once and reused; callers must pair each acquire with a
        // release.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM APPUSER WHERE ZUID = ?";
            }
        };
        this.__preparedStmtOfUpdateProfileUpdatedTine = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "UPDATE APPUSER SET PROFILE_UPDATED_TIME = ? WHERE ZUID = ?";
            }
        };
    }

    /**
     * A null field is stored as SQL NULL instead of being bound as text.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Positions 1 to 21 follow the column lists of both the INSERT and the UPDATE text, so a
     * column added to either query must be bound here at the same position. INFO_UPDATED_TIME
     * holds profileUpdatedTime and PROFILE_UPDATED_TIME holds profilePicUpdatedTime; query reads
     * them back the same way.
     */
    private static void bindAll(SupportSQLiteStatement statement, UserTable entity) {
        bindString(statement, 1, entity.ZUID);
        bindString(statement, 2, entity.email);
        bindString(statement, 3, entity.displayName);
        statement.bindLong(4, entity.isOneAuth);
        bindString(statement, 5, entity.location);
        statement.bindLong(6, entity.enhancedVersion);
        bindString(statement, 7, entity.profileUpdatedTime);
        bindString(statement, 8, entity.currentScopes);
        bindString(statement, 9, entity.baseUrl);
        statement.bindLong(10, entity.signedIn);
        statement.bindLong(11, entity.status);
        bindString(statement, 12, entity.appLockStatus);
        // Booleans are stored as 1 or 0, which query turns back with a non-zero test.
        statement.bindLong(13, entity.mfaWithBioMetricConfigured ? 1 : 0);
        statement.bindLong(14, entity.mfaSetupCompleted ? 1 : 0);
        bindString(statement, 15, entity.locale);
        bindString(statement, 16, entity.gender);
        bindString(statement, 17, entity.firstName);
        bindString(statement, 18, entity.lastName);
        bindString(statement, 19, entity.timeZone);
        bindString(statement, 20, entity.profilePicUpdatedTime);
        bindString(statement, 21, entity.locationMeta);
    }

    /**
     * The column is looked up by name, so a result set lacking it throws; a NULL cell comes back
     * as null.
     */
    private static String readString(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private List<UserTable> query(RoomSQLiteQuery statement) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Sized to the row count so the list does not grow while rows are added.
            final List<UserTable> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
            final UserTable user = new UserTable();
            user.ZUID = readString(cursor, "ZUID");
            user.email = readString(cursor, "EMAIL");
            user.displayName = readString(cursor, "DISPLAYNAME");
            // Integer columns are read with getInt, so a NULL cell there reads as 0.
            user.isOneAuth = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ONEAUTHLOGGEDIN"));
            user.location = readString(cursor, "LOCATION");
            user.enhancedVersion = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ENHANCED_VERSION"));
            user.profileUpdatedTime = readString(cursor, "INFO_UPDATED_TIME");
            user.currentScopes = readString(cursor, "CURR_SCOPES");
            user.baseUrl = readString(cursor, "BASE_URL");
            user.signedIn = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "SIGNED_IN"));
            user.status = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "STATUS"));
            user.appLockStatus = readString(cursor, "APP_LOCK_STATUS");
            // Any non-zero value reads as true, matching the 1 or 0 bindAll writes.
            user.mfaWithBioMetricConfigured = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "MFA_WITH_BIOMETRIC_CONFIGURED")) != 0;
            user.mfaSetupCompleted = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "MFA_SETUP_COMPLETED")) != 0;
            user.locale = readString(cursor, "LOCALE");
            user.gender = readString(cursor, "GENDER");
            user.firstName = readString(cursor, "FIRST_NAME");
            user.lastName = readString(cursor, "LAST_NAME");
            user.timeZone = readString(cursor, "TIME_ZONE");
            user.profilePicUpdatedTime = readString(cursor, "PROFILE_UPDATED_TIME");
            user.locationMeta = readString(cursor, "LOCATION_META");
            result.add(user);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Binds the single parameter, NULL when zuid is null, which "ZUID = ?" never matches, and
     * returns the first mapped row, or null when no row came back.
     */
    private UserTable queryOne(String sql, String zuid) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        if (zuid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, zuid);
        }
        List<UserTable> users = query(statement);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Room asks for this list; no type converters are needed because every field maps to a plain
     * column.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public UserTable find(final String ZUID) {
        return queryOne("SELECT * FROM APPUSER WHERE ZUID = ?", ZUID);
    }

    @Override
    public List<UserTable> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM APPUSER", 0));
    }

    @Override
    public void insert(final UserTable user) {
        // The insert and its commit run inside one transaction; without setTransactionSuccessful,
        // endTransaction would roll the insert back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserTable.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final UserTable user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for this one entity; a ZUID with no row changes nothing and
            // does not throw.
            __updateAdapterOfUserTable.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final String ZUID) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction and released in
        // finally, after endTransaction, so it returns for reuse even when the delete throws.
        final SupportSQLiteStatement stmt = __preparedStmtOfDelete.acquire();
        bindString(stmt, 1, ZUID);
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(stmt);
        }
    }

    @Override
    public UserTable getSignedInUser(final String ZUID) {
        // Same lookup as find, but only a row with SIGNED_IN equal to 1 matches.
        return queryOne("SELECT * FROM APPUSER WHERE ZUID = ? AND SIGNED_IN = 1", ZUID);
    }

    @Override
    public void updateProfileUpdatedTine(final String ZUID, final String profile_updated_time) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = __preparedStmtOfUpdateProfileUpdatedTine.acquire();
        // The time is parameter 1 and the ZUID parameter 2, matching their order in the UPDATE
        // text.
        bindString(stmt, 1, profile_updated_time);
        bindString(stmt, 2, ZUID);
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateProfileUpdatedTine.release(stmt);
        }
    }

    @Override
    public List<UserTable> getSsoUsersExceptInAccountManager(final List<String> USERNAME) {
        // The IN list needs one placeholder per name, so the SQL is built per call: three names
        // give "EMAIL NOT IN (?,?,?)" and parameters 1 to 3 take the names in list order.
        final StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM APPUSER WHERE ONEAUTHLOGGEDIN = 1 AND EMAIL NOT IN (");
        StringUtil.appendPlaceholders(sql, USERNAME.size());
        sql.append(")");
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), USERNAME.size());
        int index = 1;
        for (String name : USERNAME) {
            if (name == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, name);
            }
            index++;
        }
        // query releases this statement, which was acquired for exactly this call's size.
        return query(statement);
    }

    @Override
    public List<UserTable> forceGetAllSSOUser() {
        // The same ONEAUTHLOGGEDIN filter as getSsoUsersExceptInAccountManager, with no email left
        // out.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM APPUSER WHERE ONEAUTHLOGGEDIN = 1", 0));
    }
}
