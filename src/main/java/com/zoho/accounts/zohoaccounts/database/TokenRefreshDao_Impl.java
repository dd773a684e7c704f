/*
 * Implements TokenRefreshDao on a Room database, recording the time of the last token refresh for
 * each ZUID and refresh reason. The constructor prepares an INSERT OR REPLACE adapter and shared
 * delete and update statements. Each write runs inside its own transaction and releases any
 * acquired statement in finally. The lookup uses a pooled query and builds its result through the
 * TokenRefreshInfo constructor. Null arguments bind as SQL NULL and therefore match no rows.
 */
package com.zoho.accounts.zohoaccounts.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.zohoaccounts.TokenRefreshInfo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TokenRefreshDao_Impl implements TokenRefreshDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TokenRefreshInfo> __insertionAdapterOfTokenRefreshInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTokenRefreshInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTokenRefreshTime;

  public TokenRefreshDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE lets insertOrUpdate overwrite a row that conflicts on a unique constraint instead
    // of failing, so saving the same ZUID and reason twice keeps only the newer
    // lastTokenRefreshTime.
    this.__insertionAdapterOfTokenRefreshInfo = new EntityInsertionAdapter<TokenRefreshInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TokenRefreshInfo` (`ZUID`,`tokenRefreshReason`,`lastTokenRefreshTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenRefreshInfo value) {
        // Values come from the getters and bind in the column list order ZUID, tokenRefreshReason,
        // lastTokenRefreshTime; null strings become SQL NULL.
        if (value.getZuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getZuid());
        }
        if (value.getTokenRefreshReason() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTokenRefreshReason());
        }
        // lastTokenRefreshTime is a primitive long, so it is always bound and never NULL.
        stmt.bindLong(3, value.getLastTokenRefreshTime());
      }
    };
    this.__preparedStmtOfDeleteTokenRefreshInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TokenRefreshInfo WHERE ZUID = ? AND tokenRefreshReason = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TokenRefreshInfo WHERE ZUID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTokenRefreshTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE TokenRefreshInfo SET lastTokenRefreshTime=? Where ZUID =? AND tokenRefreshReason=?";
        return _query;
      }
    };
  }

  // Removes the rows for every refresh reason of this ZUID in one statement. If execution throws,
  // the transaction rolls back, and the shared statement is released either way.
  @Override
  public void deleteAllForUser(final String ZUID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    if (ZUID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ZUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  // Returns null when no row matches; if several rows matched, only the first would be read.
  @Override
  public TokenRefreshInfo getTokenRefreshInfo(final String ZUID, final String tokenRefreshReason) {
    final String _sql = "SELECT * FROM TokenRefreshInfo WHERE ZUID = ? AND tokenRefreshReason = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (ZUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ZUID);
    }
    _argIndex = 2;
    if (tokenRefreshReason == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tokenRefreshReason);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name means a schema without one of these columns throws here rather
      // than returning misread values.
      final int _cursorIndexOfZuid = CursorUtil.getColumnIndexOrThrow(_cursor, "ZUID");
      final int _cursorIndexOfTokenRefreshReason = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenRefreshReason");
      final int _cursorIndexOfLastTokenRefreshTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTokenRefreshTime");
      final TokenRefreshInfo _result;
      if(_cursor.moveToFirst()) {
        // Values are read into locals first because TokenRefreshInfo is built through its
        // three-argument constructor, in the order ZUID, reason, time.
        final String _tmpZuid;
        if (_cursor.isNull(_cursorIndexOfZuid)) {
          _tmpZuid = null;
        } else {
          _tmpZuid = _cursor.getString(_cursorIndexOfZuid);
        }
        final String _tmpTokenRefreshReason;
        if (_cursor.isNull(_cursorIndexOfTokenRefreshReason)) {
          _tmpTokenRefreshReason = null;
        } else {
          _tmpTokenRefreshReason = _cursor.getString(_cursorIndexOfTokenRefreshReason);
        }
        final long _tmpLastTokenRefreshTime;
        _tmpLastTokenRefreshTime = _cursor.getLong(_cursorIndexOfLastTokenRefreshTime);
        _result = new TokenRefreshInfo(_tmpZuid,_tmpTokenRefreshReason,_tmpLastTokenRefreshTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The insert runs in its own transaction, so a failure ends it without setTransactionSuccessful
  // and leaves the table unchanged.
  @Override
  public void insertOrUpdate(final TokenRefreshInfo tokenRefreshInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTokenRefreshInfo.insert(tokenRefreshInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are needed, since every column maps to a String or a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
