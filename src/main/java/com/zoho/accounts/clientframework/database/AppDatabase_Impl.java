/*
 * Concrete Room database behind AppDatabase. createOpenHelper wires up a RoomOpenHelper whose
 * delegate creates the APPUSER and IAMOAuthTokens tables. The delegate also checks an existing
 * file's schema against the expected table definitions and turns on foreign keys each time a
 * connection opens. The invalidation tracker and clearAllTables both cover the same two tables.
 * The DAO getters lazily build one PortalDao_Impl and one TokenDao_Impl per database instance and
 * share this database with them.
 */
package com.zoho.accounts.clientframework.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Both DAO fields are created on first use by portalDao/tokenDao. They are volatile so that
     * the unlocked first check in those getters sees a fully built instance.
     */
    private volatile PortalDao _portalDao;

    private volatile com.zoho.accounts.clientframework.database.TokenDao _tokenDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
        // Version 3 here must match @Database(version = 3) on AppDatabase. The first hash passed
        // at the end must equal the one written into room_master_table in createAllTables, so a
        // schema change needs all of these updated together.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`portalId` TEXT NOT NULL, `CLIENT_ID` TEXT, `CLIENT_SECRET` TEXT, PRIMARY KEY(`portalId`))");
                // Holds one token row per portalId, tied to APPUSER by a foreign key. With foreign
                // keys on, a token row can only be inserted for an existing APPUSER row, and an
                // APPUSER row still referenced here cannot be deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`portalId` TEXT NOT NULL, `token` TEXT NOT NULL, `refreshToken` TEXT, `scopes` TEXT, `expiry` INTEGER NOT NULL, `enhancedVersion` INTEGER NOT NULL, PRIMARY KEY(`portalId`), FOREIGN KEY(`portalId`) REFERENCES `APPUSER`(`portalId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b66c1da513ede80e6044a94613b73fc0')");
            }

            // For a destructive rebuild, drops both tables and then tells each registered
            // callback.
            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `APPUSER`");
                db.execSQL("DROP TABLE IF EXISTS `IAMOAuthTokens`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Runs after createAllTables on a fresh file and only forwards to the registered
                // callbacks.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Clears FTS sync triggers before a migration. Neither table here is FTS, so this
                // finds nothing to drop.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    @NonNull final SupportSQLiteDatabase db) {
                // Each TableInfo.Column gives the name, SQL type, NOT NULL flag, primary-key
                // position (1 for portalId, 0 for the rest), default value and origin. The
                // expected table is compared with what TableInfo.read finds on disk.
                final HashMap<String, TableInfo.Column> _columnsAPPUSER = new HashMap<String, TableInfo.Column>(3);
                _columnsAPPUSER.put("portalId", new TableInfo.Column("portalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAPPUSER.put("CLIENT_ID", new TableInfo.Column("CLIENT_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAPPUSER.put("CLIENT_SECRET", new TableInfo.Column("CLIENT_SECRET", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAPPUSER = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAPPUSER = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAPPUSER = new TableInfo("APPUSER", _columnsAPPUSER, _foreignKeysAPPUSER, _indicesAPPUSER);
                final TableInfo _existingAPPUSER = TableInfo.read(db, "APPUSER");
                // Any difference, such as a missing CLIENT_SECRET column or a changed type,
                // returns an invalid result carrying the Expected and Found dumps, and opening the
                // database then fails.
                if (!_infoAPPUSER.equals(_existingAPPUSER)) {
                    return new RoomOpenHelper.ValidationResult(false, "APPUSER(com.zoho.accounts.clientframework.database.PortalUser).\n"
                            + " Expected:\n" + _infoAPPUSER + "\n"
                            + " Found:\n" + _existingAPPUSER);
                }
                final HashMap<String, TableInfo.Column> _columnsIAMOAuthTokens = new HashMap<String, TableInfo.Column>(6);
                _columnsIAMOAuthTokens.put("portalId", new TableInfo.Column("portalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIAMOAuthTokens.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIAMOAuthTokens.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIAMOAuthTokens.put("scopes", new TableInfo.Column("scopes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIAMOAuthTokens.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIAMOAuthTokens.put("enhancedVersion", new TableInfo.Column("enhancedVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysIAMOAuthTokens = new HashSet<TableInfo.ForeignKey>(1);
                // This expected foreign key must match the FOREIGN KEY clause in createAllTables
                // exactly, including both NO ACTION rules.
                _foreignKeysIAMOAuthTokens.add(new TableInfo.ForeignKey("APPUSER", "NO ACTION", "NO ACTION", Arrays.asList("portalId"), Arrays.asList("portalId")));
                final HashSet<TableInfo.Index> _indicesIAMOAuthTokens = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoIAMOAuthTokens = new TableInfo("IAMOAuthTokens", _columnsIAMOAuthTokens, _foreignKeysIAMOAuthTokens, _indicesIAMOAuthTokens);
                final TableInfo _existingIAMOAuthTokens = TableInfo.read(db, "IAMOAuthTokens");
                if (!_infoIAMOAuthTokens.equals(_existingIAMOAuthTokens)) {
                    return new RoomOpenHelper.ValidationResult(false, "IAMOAuthTokens(com.zoho.accounts.clientframework.database.TokenTable).\n"
                            + " Expected:\n" + _infoIAMOAuthTokens + "\n"
                            + " Found:\n" + _existingIAMOAuthTokens);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b66c1da513ede80e6044a94613b73fc0", "4e7174b431260261d7b362a6765d3d3a");
        // The helper receives the configured file name and the callback above, and the configured
        // factory creates it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Empty, matching autoMigrations = {} on AppDatabase.
        return Arrays.asList();
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observers are notified of changes to either table. There are no views or FTS shadow
        // tables to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "APPUSER","IAMOAuthTokens");
    }

    @Override
    public void clearAllTables() {
        // Deletes every row of both tables. The true flag tells Room that foreign keys exist, so
        // the parent/child delete order does not trip the constraint.
        super.performClear(true, "APPUSER", "IAMOAuthTokens");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // PortalDao_Impl reports no converters, so nothing has to be registered for it.
        _typeConvertersMap.put(PortalDao.class, PortalDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(TokenDao.class, TokenDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public PortalDao portalDao() {
        // Double-checked locking. Once the DAO is built, the fast path skips the lock; inside
        // synchronized the null check is repeated so two threads cannot each create a
        // PortalDao_Impl.
        if (_portalDao != null) {
            return _portalDao;
        } else {
            synchronized(this) {
                if(_portalDao == null) {
                    _portalDao = new PortalDao_Impl(this);
                }
                return _portalDao;
            }
        }
    }

    @Override
    public TokenDao tokenDao() {
        // Same pattern for TokenDao_Impl, locking on this database.
        if (_tokenDao != null) {
            return _tokenDao;
        } else {
            synchronized(this) {
                if(_tokenDao == null) {
                    _tokenDao = new TokenDao_Impl(this);
                }
                return _tokenDao;
            }
        }
    }
}
