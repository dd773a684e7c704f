/*
 * Binds and runs the SQL for the token table through Room. Entity adapters handle an
 * insert-or-replace and a full-row update; shared statements handle a partial update and a
 * per-portal delete; a query handles a single-row lookup. Each write runs inside a transaction
 * that commits only after setTransactionSuccessful. Every acquired statement or cursor is released
 * in a finally block.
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

/**
 * Runs TokenDao's queries on IAMOAuthTokens, each write in its own transaction (same form as PortalDao_Impl).
 */
public final class TokenDao_Impl implements TokenDao {
    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE: inserting a row whose portalId already exists replaces the old row
     * instead of failing.
     */
    private final EntityInsertionAdapter<TokenTable> __insertionAdapterOfTokenTable;

    /**
     * Updates the row matched by the entity's own portalId; UPDATE OR ABORT makes a constraint
     * violation abort the statement.
     */
    private final EntityDeletionOrUpdateAdapter<TokenTable> __updateAdapterOfTokenTable;

    private final SharedSQLiteStatement __preparedStmtOfUpdate;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public TokenDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTokenTable = new EntityInsertionAdapter<TokenTable>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `IAMOAuthTokens` (`portalId`,`token`,`refreshToken`,`scopes`,`expiry`,`enhancedVersion`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final TokenTable entity) {
                bindAll(statement, entity);
            }
        };
        this.__updateAdapterOfTokenTable = new EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "UPDATE OR ABORT `IAMOAuthTokens` SET `portalId` = ?,`token` = ?,`refreshToken` = ?,`scopes` = ?,`expiry` = ?,`enhancedVersion` = ? WHERE `portalId` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final TokenTable entity) {
                // Parameters 1 to 6 take the new column values and parameter 7 is the WHERE key,
                // bound from the same portalId, so this update never moves a row to another
                // portalId.
                bindAll(statement, entity);
                bindString(statement, 7, entity.portalId);
            }
        };
        this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Partial update: refreshToken and enhancedVersion are left as they are.
                return "UPDATE IAMOAuthTokens SET token = ?, scopes = ?, expiry = ? WHERE portalId = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Removes only the row for one portal; portalId is the primary key, so at most one
                // row goes.
                return "DELETE FROM IAMOAuthTokens WHERE portalId = ?";
            }
        };
    }

    /**
     * Maps a Java null to SQL NULL, because SQLite's bindString rejects null; a null for a NOT
     * NULL column such as token still fails when the statement runs.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * The parameter order must match the column list of both the insert and the update query:
     * portalId, token, refreshToken, scopes, expiry, enhancedVersion.
     */
    private static void bindAll(SupportSQLiteStatement statement, TokenTable entity) {
        bindString(statement, 1, entity.portalId);
        bindString(statement, 2, entity.token);
        bindString(statement, 3, entity.refreshToken);
        bindString(statement, 4, entity.scopes);
        statement.bindLong(5, entity.expiry);
        statement.bindLong(6, entity.enhancedVersion);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final TokenTable table) {
        // Room rejects these blocking calls while a coroutine-suspending transaction is open, and
        // this assertion throws in that case.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfTokenTable.insert(table);
            // Without this mark, endTransaction rolls the insert back; an exception from insert
            // skips the mark and so undoes the write.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final TokenTable table) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfTokenTable.handle(table);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final String portalId, final String token, final String scopes, final long expiry) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
        bindString(_stmt, 1, token);
        bindString(_stmt, 2, scopes);
        _stmt.bindLong(3, expiry);
        bindString(_stmt, 4, portalId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The shared statement is released even on failure, so the next caller can reuse it.
            __preparedStmtOfUpdate.release(_stmt);
        }
    }

    @Override
    public void deleteAll(final String portalId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        bindString(_stmt, 1, portalId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Returns null when no row exists for portalId. getColumnIndexOrThrow turns a missing column
     * into an exception instead of an index of -1.
     */
    @Override
    public TokenTable get(final String portalId) {
        final String _sql = "SELECT * FROM IAMOAuthTokens WHERE portalId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (portalId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, portalId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPortalId = CursorUtil.getColumnIndexOrThrow(_cursor, "portalId");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
            final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
            final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
            final int _cursorIndexOfEnhancedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "enhancedVersion");
            final TokenTable _result;
            // Only the first row is read; because portalId is the primary key there is at most
            // one.
            if (_cursor.moveToFirst()) {
                _result = new TokenTable();
                _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
                _result.token = _cursor.getString(_cursorIndexOfToken);
                // refreshToken and scopes are nullable columns, so they are checked with isNull
                // before being read.
                _result.refreshToken = _cursor.isNull(_cursorIndexOfRefreshToken) ? null : _cursor.getString(_cursorIndexOfRefreshToken);
                _result.scopes = _cursor.isNull(_cursorIndexOfScopes) ? null : _cursor.getString(_cursorIndexOfScopes);
                _result.expiry = _cursor.getLong(_cursorIndexOfExpiry);
                _result.enhancedVersion = _cursor.getInt(_cursorIndexOfEnhancedVersion);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the query are released in finally, even when reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }
}
