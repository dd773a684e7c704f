/*
 * Runs the PNStats queries against a Room database. Each DAO method wraps its SQL in a Callable
 * handed to CoroutinesRoom.execute with the caller's Continuation, so the suspend call resumes
 * with the Callable's result. The two deletes with one scalar argument reuse SharedSQLiteStatement
 * instances built once in the constructor, while the id-list statements are compiled on every call
 * because their placeholder count varies. Every write runs between beginTransaction and
 * endTransaction and is marked successful only after the statement executes, so a throw rolls it
 * back.
 */
package com.zoho.apptics.pns;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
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

@SuppressWarnings("unchecked")
public final class PNStatsDao_Impl implements PNStatsDao {
    /**
     * The database every statement here compiles against; its transaction calls bracket all four
     * writes.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PNStats> __insertionAdapterOfPNStats;

    /**
     * Shared statements are compiled once and handed out by acquire; each caller releases them in
     * a finally block so the next call can reuse them.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteWithSyncFailedThreshold;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderData;

    public PNStatsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPNStats = new EntityInsertionAdapter<PNStats>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a rowId of 0 into NULL so SQLite assigns the next id; a
                // nonzero id is stored as given, and if that id already exists, OR ABORT makes the
                // insert fail rather than replace the row.
                return "INSERT OR ABORT INTO `PNStats` (`rowId`,`deviceRowId`,`isAnon`,`status`,`timeStamp`,`notificationId`,`syncFailedCounter`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PNStats value) {
                // Bind indexes 1 to 7 follow the column order in the INSERT text, so adding a
                // column means changing both together.
                stmt.bindLong(1, value.getRowId());
                stmt.bindLong(2, value.getDeviceRowId());
                // SQLite has no boolean type, so isAnon is stored as 1 or 0; fetchStats reverses
                // this with a non-zero test.
                final int _tmp;
                _tmp = value.isAnon() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.getStatus());
                stmt.bindLong(5, value.getTimeStamp());
                stmt.bindLong(6, value.getNotificationId());
                stmt.bindLong(7, value.getSyncFailedCounter());
            }
        };
        this.__preparedStmtOfDeleteWithSyncFailedThreshold = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM PNStats WHERE syncFailedCounter >= ?";
                return _query;
            }
        };
        // The same shared pattern serves the age-based delete, which takes one cutoff compared
        // against timeStamp.
        this.__preparedStmtOfDeleteOlderData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM PNStats WHERE timeStamp < ?";
                return _query;
            }
        };
    }



    /**
     * No type converters are needed because every PNStats column is an int, long or boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteWithSyncFailedThreshold(final int threshold,
                                                Continuation<? super Unit> $completion) {
        // The true argument marks this Callable as a write, which Room runs in its transaction
        // context; the Continuation resumes with Unit when the delete finishes.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWithSyncFailedThreshold.acquire();
                int _argIndex = 1;
                // Rows whose counter equals the threshold are removed too; with threshold 3,
                // counters 3 and 4 go and 2 stays.
                _stmt.bindLong(_argIndex, threshold);
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls the delete back, while the finally block still returns the
                // statement.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteWithSyncFailedThreshold.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object fetchStats(final int afterId, Continuation<? super List<PNStats>> $completion) {
        final String _sql = "SELECT * FROM PNStats WHERE rowId > ? ORDER BY rowId DESC LIMIT 20";
        // The query object comes from Room's pool, sized for one bound argument.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, afterId);
        // The signal lets a cancelled coroutine stop the read; false marks the Callable as not a
        // write.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PNStats>>() {
            @Override
            public List<PNStats> call() throws Exception {
                // The cursor is closed in the finally block even when reading a row throws, and
                // the pooled query is released after it.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once before the loop, and a missing
                    // column throws, so the order of columns in SELECT * does not matter.
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
                    final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
                    final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnon");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
                    final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
                    final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
                    // Capacity uses the cursor's row count, which the LIMIT keeps at 20 or fewer.
                    final List<PNStats> _result = new ArrayList<PNStats>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final PNStats _item;
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        final int _tmpDeviceRowId;
                        _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
                        final boolean _tmpIsAnon;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsAnon);
                        _tmpIsAnon = _tmp != 0;
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final long _tmpNotificationId;
                        _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
                        // The constructor has no syncFailedCounter parameter, so the stored count
                        // is applied through the setter right after each item is built.
                        _item = new PNStats(_tmpRowId,_tmpDeviceRowId,_tmpIsAnon,_tmpStatus,_tmpTimeStamp,_tmpNotificationId);
                        final int _tmpSyncFailedCounter;
                        _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter);
                        _item.setSyncFailedCounter(_tmpSyncFailedCounter);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteStats(final List<Integer> rowList, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Builds one placeholder per list element; for example, [3, 7, 9] gives "DELETE
                // FROM PNStats WHERE rowId IN (?,?,?)" with 3, 7 and 9 bound to indexes 1 to 3.
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM PNStats WHERE rowId IN (");
                final int _inputSize = rowList.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // Compiled fresh on each call because the statement text changes with the list
                // length, so it cannot be a shared statement.
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                for (Integer _item : rowList) {
                    // A null id is bound as SQL NULL, which IN never matches, so it removes no
                    // row.
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // Compiling and binding happen before the transaction starts, so only the delete
                // runs inside it; on failure the delete rolls back and the exception reaches the
                // caller.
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
    public Object deleteOlderData(final long timeInMillisBefore, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Only rows strictly older than the cutoff go; a row stamped exactly
                // timeInMillisBefore is kept, and the shared statement is released in the finally
                // block as above.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderData.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, timeInMillisBefore);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteOlderData.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object updateSyncFailedCounter(final List<Integer> rowList,
                                          Continuation<? super Unit> $completion) {
        // Raises each listed row's counter by one in a single statement; for example, a row at 2
        // becomes 3, and a later deleteWithSyncFailedThreshold(3) then removes it.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("UPDATE PNStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId IN (");
                final int _inputSize = rowList.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                for (Integer _item : rowList) {
                    // As in deleteStats, a null id binds SQL NULL and increments nothing.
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
