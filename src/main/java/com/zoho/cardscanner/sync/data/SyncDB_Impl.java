/*
 * Supplies the Room plumbing for a database with one table, SyncCapsule. It creates and drops that
 * table, checks on open that the stored columns match the expected ones, wires the table into
 * invalidation tracking, and lazily builds its single DAO. Room drives the open delegate, calling
 * createAllTables for a new file and onOpen once the connection is ready. No auto-migrations are
 * declared.
 */
package com.zoho.cardscanner.sync.data;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.zoho.cardscanner.sync.data.dao.SyncCapsuleDao;
import com.zoho.cardscanner.sync.data.dao.SyncCapsuleDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncDB_Impl extends SyncDB {
  // Volatile so the double-checked locking in syncCapsuleDao publishes a fully built DAO to other
  // threads.
  private volatile SyncCapsuleDao _syncCapsuleDao;

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SyncCapsule");
  }

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first hash string is the value createAllTables writes into room_master_table. Room
    // compares the two on open, so changing one without the other reports a schema mismatch.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "5b137676be62fea53d69c97b459bec9a", "962c1d8493c79e580c2171f67c4fdfb8") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // _id is AUTOINCREMENT, so SQLite never reuses an id after deletion. The other three
        // columns are nullable and carry no index or unique constraint, so several rows may share
        // a modelId and syncType.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `SyncCapsule` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `modelId` INTEGER, `syncType` INTEGER, `status` INTEGER)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id, so rerunning creation updates
        // the hash instead of failing on the primary key.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b137676be62fea53d69c97b459bec9a')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `SyncCapsule`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsSyncCapsule = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type, not-null flag, primary-key position, default and
        // origin: _id is key position 1, the rest are 0, and none is declared not null.
        _columnsSyncCapsule.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCapsule.put("modelId", new TableInfo.Column("modelId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCapsule.put("syncType", new TableInfo.Column("syncType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncCapsule.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSyncCapsule = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSyncCapsule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncCapsule = new TableInfo("SyncCapsule", _columnsSyncCapsule, _foreignKeysSyncCapsule, _indicesSyncCapsule);
        // Reads the live table's columns, foreign keys and indices and compares them as a whole;
        // any difference, such as an added column, fails validation with both descriptions in the
        // message.
        final TableInfo _existingSyncCapsule = TableInfo.read(connection, "SyncCapsule");
        if (!_infoSyncCapsule.equals(_existingSyncCapsule)) {
          return new RoomOpenDelegate.ValidationResult(false, "SyncCapsule(com.zoho.cardscanner.sync.data.models.SyncCapsule).\n"
                  + " Expected:\n" + _infoSyncCapsule + "\n"
                  + " Found:\n" + _existingSyncCapsule);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public void clearAllTables() {
    // Passing false tells Room the table has no foreign keys, so it need not toggle foreign key
    // checks while deleting rows.
    super.performClear(false, "SyncCapsule");
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SyncCapsuleDao.class, SyncCapsuleDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public SyncCapsuleDao syncCapsuleDao() {
    if (_syncCapsuleDao != null) {
      return _syncCapsuleDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check build only
        // one DAO.
        if(_syncCapsuleDao == null) {
          _syncCapsuleDao = new SyncCapsuleDao_Impl(this);
        }
        return _syncCapsuleDao;
      }
    }
  }
}
