/*
 * Implements ANRDao on a RoomDatabase: inserts, updates, reads and deletes ANRStats rows, mostly
 * for a batch of row ids at a time. The constructor prepares the fixed statements once: an
 * insertion adapter, an update adapter and three reusable delete statements. Methods that take a
 * list of ids build their SQL on each call, with one placeholder per id, because the text changes
 * with the list size. Every write runs through CoroutinesRoom.execute inside its own transaction,
 * which commits only when setTransactionSuccessful is reached. The single read maps each cursor
 * row back into an ANRStats.
 */
package com.zoho.apptics.core.exceptions;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ANRDao_Impl implements ANRDao {
  // The database that every statement here compiles against, and whose transactions wrap each
  // write.
  private final RoomDatabase __db;

  // Builds the INSERT once and binds all ten columns on each call; insert uses it.
  private final EntityInsertionAdapter<ANRStats> __insertionAdapterOfANRStats;

  private final EntityDeletionOrUpdateAdapter<ANRStats> __updateAdapterOfANRStats;

  // The three delete statements are compiled once and reused across calls, since their SQL never
  // changes.
  private final SharedSQLiteStatement __preparedStmtOfDeleteANRWithSyncFailedThreshold;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldANR;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAttemptsExceed;

  public ANRDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfANRStats = new EntityInsertionAdapter<ANRStats>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a rowId of 0 into NULL, so a new ANRStats whose rowId was never set gets an
        // id picked by the database, which insert then returns. A non-zero rowId is written as
        // given, and OR ABORT makes any constraint conflict fail the statement.
        return "INSERT OR ABORT INTO `ANRStats` (`deviceRowId`,`userRowId`,`timeStamp`,`rowId`,`anrJson`,`syncFailedCounter`,`sessionStartTime`,`retryCount`,`firstAttemptTimestamp`,`lastAttemptTimestamp`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ANRStats value) {
        statement.bindLong(1, value.getDeviceRowId());
        statement.bindLong(2, value.getUserRowId());
        statement.bindLong(3, value.getTimeStamp());
        statement.bindLong(4, value.getRowId());
        // anrJson is the only value checked for null; a null one is bound with bindNull because
        // bindString does not accept null.
        if (value.getAnrJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAnrJson());
        }
        statement.bindLong(6, value.getSyncFailedCounter());
        statement.bindLong(7, value.getSessionStartTime());
        statement.bindLong(8, value.getRetryCount());
        statement.bindLong(9, value.getFirstAttemptTimestamp());
        statement.bindLong(10, value.getLastAttemptTimestamp());
      }
    };
    this.__updateAdapterOfANRStats = new EntityDeletionOrUpdateAdapter<ANRStats>(__db) {
      @Override
      public String createQuery() {
        // Updates every column of the row whose rowId matches. The rowId is bound twice, once as
        // the new value and once in the WHERE clause, so it stays unchanged.
        return "UPDATE OR ABORT `ANRStats` SET `deviceRowId` = ?,`userRowId` = ?,`timeStamp` = ?,`rowId` = ?,`anrJson` = ?,`syncFailedCounter` = ?,`sessionStartTime` = ?,`retryCount` = ?,`firstAttemptTimestamp` = ?,`lastAttemptTimestamp` = ? WHERE `rowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ANRStats value) {
        statement.bindLong(1, value.getDeviceRowId());
        statement.bindLong(2, value.getUserRowId());
        statement.bindLong(3, value.getTimeStamp());
        statement.bindLong(4, value.getRowId());
        if (value.getAnrJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAnrJson());
        }
        statement.bindLong(6, value.getSyncFailedCounter());
        statement.bindLong(7, value.getSessionStartTime());
        statement.bindLong(8, value.getRetryCount());
        statement.bindLong(9, value.getFirstAttemptTimestamp());
        statement.bindLong(10, value.getLastAttemptTimestamp());
        // Parameter 11 selects the row to update; an ANRStats whose rowId matches no row updates
        // nothing and raises no error.
        statement.bindLong(11, value.getRowId());
      }
    };
    this.__preparedStmtOfDeleteANRWithSyncFailedThreshold = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ANRStats WHERE syncFailedCounter >=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldANR = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows with sessionStartTime 0 survive any cutoff: with a cutoff of 1000, a row started at
        // 500 goes and one at 0 stays.
        final String _query = "DELETE FROM ANRStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAttemptsExceed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The limit of 5 retries is fixed in the SQL rather than passed in, unlike the
        // sync-failure threshold above.
        final String _query = "DELETE FROM ANRStats WHERE retryCount >= 5";
        return _query;
      }
    };
  }

  // ANRStats columns here are bound as plain long, string or null values, so no type converters
  // are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object deleteANR(final List<Integer> rowIds,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // For rowIds [3, 8, 12] this builds DELETE FROM ANRStats WHERE rowId in (?,?,?) and binds
        // 3, 8 and 12 in order, starting at index 1.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM ANRStats WHERE rowId in (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : rowIds) {
          // A null id is bound as NULL, which matches no row in an IN list, so it is ignored
          // rather than failing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The statement is compiled before the transaction starts; if executeUpdateDelete throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the delete back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getANRs(final List<Integer> rowIds,
      Continuation<? super List<ANRStats>> $completion) {
    // Unlike the writes, this query is built and bound before execute, on the caller's side, and
    // the pooled RoomSQLiteQuery is released in the callable's finally block.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ANRStats WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There is one argument per id, so [4, 4, 7] gives 3. Duplicate ids still return each matching
    // row once, so that call yields at most two rows, in no order tied to the list.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : rowIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The cancellation signal lets cancelling the calling coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ANRStats>>() {
      @Override
      public List<ANRStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
          final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAnrJson = CursorUtil.getColumnIndexOrThrow(_cursor, "anrJson");
          final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
          final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
          final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
          // An empty cursor gives an empty list, never null.
          final List<ANRStats> _result = new ArrayList<ANRStats>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int deviceRowId;
            deviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int userRowId;
            userRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            final long timeStamp;
            timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            // The constructor takes the device id, user id and time stamp; every other column is
            // copied in through setters afterwards.
            final ANRStats _item_1 = new ANRStats(deviceRowId,userRowId,timeStamp);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _item_1.setRowId(_tmpRowId);
            final String _tmpAnrJson;
            // anrJson is the only column tested with isNull, which keeps a stored NULL as null
            // rather than reading it as a string.
            if (_cursor.isNull(_cursorIndexOfAnrJson)) {
              _tmpAnrJson = null;
            } else {
              _tmpAnrJson = _cursor.getString(_cursorIndexOfAnrJson);
            }
            _item_1.setAnrJson(_tmpAnrJson);
            final int _tmpSyncFailedCounter;
            _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter);
            _item_1.setSyncFailedCounter(_tmpSyncFailedCounter);
            final long _tmpSessionStartTime;
            _tmpSessionStartTime = _cursor.getLong(_cursorIndexOfSessionStartTime);
            _item_1.setSessionStartTime(_tmpSessionStartTime);
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            _item_1.setRetryCount(_tmpRetryCount);
            final long _tmpFirstAttemptTimestamp;
            _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp);
            _item_1.setFirstAttemptTimestamp(_tmpFirstAttemptTimestamp);
            final long _tmpLastAttemptTimestamp;
            _tmpLastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp);
            _item_1.setLastAttemptTimestamp(_tmpLastAttemptTimestamp);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are released whether mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final ANRStats ANRStats, Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the id SQLite assigned, which for a rowId of 0 is the fresh
          // one chosen through nullif.
          final Long _result = __insertionAdapterOfANRStats.insertAndReturnId(ANRStats);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object resetAttempt(final List<Integer> rowIds, final long lastAttemptTimestamp,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // retryCount drops by one but not below zero, so 2 becomes 1 and 0 stays 0, and
        // lastAttemptTimestamp is set in the same statement.
        _stringBuilder.append("UPDATE ANRStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =");
        _stringBuilder.append("?");
        _stringBuilder.append("  WHERE rowId IN (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // The timestamp takes parameter 1, so the ids start at 2: for [3, 8] the arguments are the
        // timestamp, 3 and 8.
        _stmt.bindLong(_argIndex, lastAttemptTimestamp);
        _argIndex = 2;
        for (Integer _item : rowIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAll(final List<ANRStats> stats, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs one UPDATE per element; inside this transaction, a failure on any
          // element rolls back the updates already applied to earlier ones.
          __updateAdapterOfANRStats.handleMultiple(stats);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updatePreviousSyncTime(final List<Integer> rowIds, final long currentTime,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Only lastAttemptTimestamp changes here; unlike resetAttempt, retryCount is left as it
        // is.
        _stringBuilder.append("UPDATE ANRStats SET lastAttemptTimestamp = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE rowId IN (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // currentTime is parameter 1 and the ids follow from 2, the same layout as resetAttempt.
        _stmt.bindLong(_argIndex, currentTime);
        _argIndex = 2;
        for (Integer _item : rowIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateSyncFailedCounter(final List<Integer> rowIds,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Each listed row gains exactly one, even if its id appears twice: for [5, 5] the single
        // IN match raises row 5 from 2 to 3, not 4.
        _stringBuilder.append("UPDATE ANRStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : rowIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
