/*
 * Implements PortalDao over a RoomDatabase. insert binds a PortalUser through a prepared INSERT OR
 * REPLACE adapter, and delete reuses one shared DELETE statement. get runs a pooled query and maps
 * the first row back into a PortalUser. Writes run inside a transaction that commits only when the
 * statement did not throw, and statements and cursors are released in finally blocks.
 */
package com.zoho.accounts.clientframework.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class PortalDao_Impl implements PortalDao {
    private final RoomDatabase __db;

    /**
     * Uses INSERT OR REPLACE, so inserting a portalId that is already present overwrites its
     * client id and secret instead of raising a conflict.
     */
    private final EntityInsertionAdapter<PortalUser> __insertionAdapterOfPortalUser;

    private final EntityDeletionOrUpdateAdapter<PortalUser> __updateAdapterOfPortalUser;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public PortalDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPortalUser = new EntityInsertionAdapter<PortalUser>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `APPUSER` (`portalId`,`CLIENT_ID`,`CLIENT_SECRET`) VALUES (?,?,?)";
            }

            // Placeholders 1 to 3 follow the column list in createQuery. Fields are bound exactly
            // as held, so the Base64 forms set by PortalUser's setters are what reach the table. A
            // null portalId binds NULL, which the NOT NULL key column rejects.
            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                                @NonNull final PortalUser entity) {
                if (entity.portalId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.portalId);
                }
                if (entity.clientId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.clientId);
                }
                if (entity.clientSecret == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.clientSecret);
                }
            }
        };
        this.__updateAdapterOfPortalUser = new EntityDeletionOrUpdateAdapter<PortalUser>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "UPDATE OR ABORT `APPUSER` SET `portalId` = ?,`CLIENT_ID` = ?,`CLIENT_SECRET` = ? WHERE `portalId` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                                @NonNull final PortalUser entity) {
                if (entity.portalId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.portalId);
                }
                if (entity.clientId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.clientId);
                }
                if (entity.clientSecret == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.clientSecret);
                }
                if (entity.portalId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.portalId);
                }
            }
        };
        // One compiled DELETE statement reused across calls. acquire and release hand it out, so
        // it must be released after each use.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM APPUSER WHERE portalId = ?";
                return _query;
            }
        };
    }

    /**
     * All three columns are plain strings, so no type converters are required.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final PortalUser user) {
        __db.assertNotSuspendingTransaction();
        // setTransactionSuccessful runs only if insert returned normally. endTransaction in
        // finally then commits, or rolls back after an exception.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPortalUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final String portalId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (portalId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, portalId);
        }
        // An id with no row deletes nothing, without error. With foreign keys on, an id still
        // referenced by IAMOAuthTokens makes the delete fail and the transaction roll back.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released only after endTransaction, so the shared statement is not handed out again
            // while this call still holds it.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public PortalUser get(final String portalId) {
        final String _sql = "SELECT * FROM APPUSER WHERE portalId = ?";
        // A pooled query sized for one bind argument, released in the finally below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (portalId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, portalId);
        }
        __db.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory, and null means there is no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are resolved by name and throw if the table lacks a column, for
            // example after a schema mismatch.
            final int _cursorIndexOfPortalId = CursorUtil.getColumnIndexOrThrow(_cursor, "portalId");
            final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "CLIENT_ID");
            final int _cursorIndexOfClientSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "CLIENT_SECRET");
            final PortalUser _result;
            // Reads at most the first row, which is the only one possible since portalId is the
            // primary key; no row gives null. Values stay encoded, and PortalUser's getters decode
            // them.
            if (_cursor.moveToFirst()) {
                _result = new PortalUser();
                if (_cursor.isNull(_cursorIndexOfPortalId)) {
                    _result.portalId = null;
                } else {
                    _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
                }
                if (_cursor.isNull(_cursorIndexOfClientId)) {
                    _result.clientId = null;
                } else {
                    _result.clientId = _cursor.getString(_cursorIndexOfClientId);
                }
                if (_cursor.isNull(_cursorIndexOfClientSecret)) {
                    _result.clientSecret = null;
                } else {
                    _result.clientSecret = _cursor.getString(_cursorIndexOfClientSecret);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
