/*
 * Room's implementation of SyncCapsuleDao, where each method runs its SQL synchronously through
 * DBUtil.performBlocking on the shared RoomDatabase. Reads prepare a statement, bind arguments by
 * 1-based position, step through the rows and copy each column into a new SyncCapsule, turning SQL
 * NULL into a null field. Writes run inside a transaction. Every prepared statement is closed in a
 * finally block, so an exception does not leave it open. The insert adapter is built once in the
 * constructor and reused by every insert.
 */
package com.zoho.cardscanner.sync.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.zoho.cardscanner.sync.data.models.SyncCapsule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncCapsuleDao_Impl implements SyncCapsuleDao {
  // Database that every statement runs against, passed in by whoever constructs this DAO.
  private final RoomDatabase __db;

  // Binds SyncCapsule fields into the INSERT statement; it is created once and shared by all
  // insert calls.
  private final EntityInsertAdapter<SyncCapsule> __insertAdapterOfSyncCapsule;


  public SyncCapsuleDao_Impl(@NonNull RoomDatabase database) {
    this.__db = database;
    this.__insertAdapterOfSyncCapsule = new EntityInsertAdapter<SyncCapsule>() {
      @Override
      protected void bind(@NonNull SQLiteStatement statement, @NonNull SyncCapsule entity) {
        // Columns are bound in the order of createQuery's column list (1 = _id, 2 = modelId, 3 =
        // syncType, 4 = status). A null wrapper is bound as SQL NULL instead of being unboxed,
        // because unboxing null would throw.
        if (entity.get_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.get_id());
        }
        if (entity.getModelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getModelId());
        }
        if (entity.getSyncType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getSyncType());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getStatus());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a capsule whose _id is already stored overwrites that row instead of
        // failing with a constraint error.
        return "INSERT OR REPLACE INTO `SyncCapsule` (`_id`,`modelId`,`syncType`,`status`) VALUES (?,?,?,?)";
      }
    };
  }

  @Override
  public void insert(final SyncCapsule syncCapsule) {
    // The flags are read-only false and in-transaction true, so the insert commits or rolls back
    // as a unit. The lambda returns null because there is no result.
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      __insertAdapterOfSyncCapsule.insert(_connection, syncCapsule);
      return null;
    });
  }

  @Override
  public List<SyncCapsule> getAllSyncCapsules() {
    final String _sql = "SELECT * FROM synccapsule WHERE status!=2001";
    // Read-only and outside an explicit transaction, since this query only selects.
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name rather than by position, so SELECT * works whatever the column
        // order; a missing column throws instead of reading the wrong one.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfModelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelId");
        final int _columnIndexOfSyncType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncType");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final List<SyncCapsule> _result = new ArrayList<SyncCapsule>();
        // Each step() advances one row and returns false after the last one, so an empty table
        // gives an empty list, never null.
        while (_stmt.step()) {
          final SyncCapsule _item;
          _item = new SyncCapsule();
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfId);
          }
          _item.set_id(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfModelId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfModelId);
          }
          _item.setModelId(_tmp_1);
          final Integer _tmp_2;
          if (_stmt.isNull(_columnIndexOfSyncType)) {
            _tmp_2 = null;
          } else {
            // Integer columns are read as long and narrowed with a cast, so a stored 2147483648
            // would come back as -2147483648.
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfSyncType));
          }
          _item.setSyncType(_tmp_2);
          final Integer _tmp_3;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = (int) (_stmt.getLong(_columnIndexOfStatus));
          }
          _item.setStatus(_tmp_3);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closed in finally so the statement is released even when a column lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  // Uses the same row mapping as getAllSyncCapsules, and only the WHERE clause differs, so a
  // change to the mapping has to be made in both.
  @Override
  public List<SyncCapsule> getNonErrorSyncCapsules() {
    final String _sql = "SELECT * FROM synccapsule WHERE status!=2003 AND status!=2001";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfModelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelId");
        final int _columnIndexOfSyncType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncType");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final List<SyncCapsule> _result = new ArrayList<SyncCapsule>();
        while (_stmt.step()) {
          final SyncCapsule _item;
          _item = new SyncCapsule();
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfId);
          }
          _item.set_id(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfModelId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfModelId);
          }
          _item.setModelId(_tmp_1);
          final Integer _tmp_2;
          if (_stmt.isNull(_columnIndexOfSyncType)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfSyncType));
          }
          _item.setSyncType(_tmp_2);
          final Integer _tmp_3;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = (int) (_stmt.getLong(_columnIndexOfStatus));
          }
          _item.setStatus(_tmp_3);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SyncCapsule getSyncCapsule(final long modelId, final int syncType) {
    final String _sql = "SELECT * FROM synccapsule WHERE modelId=? AND syncType=?";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Arguments bind in the order of the ? placeholders: modelId first, then syncType.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, modelId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, syncType);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfModelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modelId");
        final int _columnIndexOfSyncType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncType");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final SyncCapsule _result;
        // Only the first matching row is read. If several rows share modelId and syncType, SQLite
        // picks the row because there is no ORDER BY. With no match the method returns null.
        if (_stmt.step()) {
          _result = new SyncCapsule();
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfId);
          }
          _result.set_id(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfModelId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfModelId);
          }
          _result.setModelId(_tmp_1);
          final Integer _tmp_2;
          if (_stmt.isNull(_columnIndexOfSyncType)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfSyncType));
          }
          _result.setSyncType(_tmp_2);
          final Integer _tmp_3;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = (int) (_stmt.getLong(_columnIndexOfStatus));
          }
          _result.setStatus(_tmp_3);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getSyncCapsuleCount(final long modelId, final int syncType) {
    final String _sql = "SELECT count(*) FROM synccapsule WHERE modelId=? AND syncType=? AND status!=2001";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, modelId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, syncType);
        final int _result;
        // count(*) without GROUP BY always yields exactly one row, so the else branch is only a
        // fallback. The count is read from column 0 and narrowed to int.
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateStatus(final int status, final long modelId, final int syncType) {
    final String _sql = "UPDATE synccapsule SET status=? WHERE modelId=? AND syncType=?";
    // Runs in a write transaction. The single step() executes the UPDATE, which changes every row
    // matching the pair; if no row matches, nothing changes and no error is raised.
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, modelId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, syncType);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteForModelIdAndType(final long modelId, final int syncType) {
    final String _sql = "DELETE FROM synccapsule WHERE modelId=? AND syncType=?";
    // Same pattern as updateStatus: every row for the modelId and syncType pair is removed, and a
    // pair that is not stored is a no-op.
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, modelId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, syncType);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Empty because every column maps straight to Long or Integer, so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
