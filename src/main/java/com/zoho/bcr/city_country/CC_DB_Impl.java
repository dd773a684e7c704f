/*
 * A Room database holding one table, CityVsCountry. createOpenDelegate supplies schema version 2,
 * the SQL to create and drop the table, and a check that compares the table found on disk with the
 * expected columns. createInvalidationTracker lists the same table, so observers learn of changes
 * once onOpen starts tracking. The DAO is built lazily on the first call to cityCountryDao and
 * reused afterwards. No auto-migrations or auto-migration specs are declared.
 */
package com.zoho.bcr.city_country;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CC_DB_Impl extends CC_DB {

  // Lazy holder, so only one CityCountryDao_Impl is created per database instance, on first
  // access.
  private final Lazy<CityCountryDao> _cityCountryDao = LazyKt.lazy(() -> createCityCountryDao(this));

  protected InvalidationTracker createInvalidationTracker() {
    Map<String, String> tablesMap = new LinkedHashMap<>();
    Map<String, Set<String>> viewTables = new LinkedHashMap<>();
    // The two maps are left empty; CityVsCountry is the only table the tracker observes.
    String[] tableNames = new String[] {"CityVsCountry"};
    return new InvalidationTracker(this, tablesMap, viewTables, tableNames);
  }

  protected RoomOpenDelegate createOpenDelegate() {
    String _identityHash = "0a6094c8ce1669cd20eebdf45b7226a8";
    String _roomOpenDelegate = "58bf023943141f5cef924f1db7d249a2";
    return new RoomOpenDelegate(2, _identityHash, _roomOpenDelegate) {
      public void createAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `CityVsCountry` (`ID` INTEGER, `normalizedCity` TEXT, `City` TEXT, `Country` TEXT, PRIMARY KEY(`ID`))");
        // The identity hash written to room_master_table lets later opens tell whether the stored
        // schema matches the one this class expects.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0a6094c8ce1669cd20eebdf45b7226a8')");
      }

      public void dropAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `CityVsCountry`");
      }

      public void onCreate(SQLiteConnection connection) {
      }

      public void onOpen(SQLiteConnection connection) {
        // Starts invalidation tracking on the open connection, so writes to CityVsCountry notify
        // observers.
        CC_DB_Impl.this.internalInitInvalidationTracker(connection);
      }

      public void onPreMigrate(SQLiteConnection connection) {
        // Before any migration runs, FTS sync triggers are dropped from the connection.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      public void onPostMigrate(SQLiteConnection connection) {
      }

      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        Map<String, TableInfo.Column> _columnsCityVsCountry = new LinkedHashMap();
        // Each column is nullable, and only ID carries primary key position 1, matching PRIMARY
        // KEY(`ID`) in the create statement.
        _columnsCityVsCountry.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, 1));
        _columnsCityVsCountry.put("normalizedCity", new TableInfo.Column("normalizedCity", "TEXT", false, 0, null, 1));
        _columnsCityVsCountry.put("City", new TableInfo.Column("City", "TEXT", false, 0, null, 1));
        _columnsCityVsCountry.put("Country", new TableInfo.Column("Country", "TEXT", false, 0, null, 1));
        Set<TableInfo.ForeignKey> _foreignKeysCityVsCountry = new LinkedHashSet();
        Set<TableInfo.Index> _indicesCityVsCountry = new LinkedHashSet();
        TableInfo _infoCityVsCountry = new TableInfo("CityVsCountry", _columnsCityVsCountry, _foreignKeysCityVsCountry, _indicesCityVsCountry);
        TableInfo _existingCityVsCountry = TableInfo.Companion.read(connection, "CityVsCountry");
        // A mismatch in columns, foreign keys or indices fails validation with a message showing
        // both the expected and the found table descriptions.
        if(!_infoCityVsCountry.equals(_existingCityVsCountry)) {
          return new RoomOpenDelegate.ValidationResult(false, "CityVsCountry(com.zoho.bcr.city_country.CityVsCountry).\n Expected:\n" + _infoCityVsCountry + "\n Found:\n" + _existingCityVsCountry);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    Set<KClass<? extends AutoMigrationSpec>> autoMigrationSpecs = new LinkedHashSet<>();
    return autoMigrationSpecs;
  }

  @Override
  public void clearAllTables() {
    // Deletes the rows of CityVsCountry through the base class; the table itself stays.
    super.performClear(false, "CityVsCountry");
  }

  public List<Migration> createAutoMigrations(Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    List<Migration> autoMigrations = new ArrayList();
    return autoMigrations;
  }

  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new LinkedHashMap();
    // Maps the DAO class to the converters its implementation reports as required.
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(CityCountryDao.class), CityCountryDao_Impl.Companion.getRequiredConverters());
    return _typeConvertersMap;
  }

  public CityCountryDao cityCountryDao() {
    return this._cityCountryDao.getValue();
  }

  public static CityCountryDao_Impl createCityCountryDao(CC_DB_Impl database) {
    return new CityCountryDao_Impl(database);
  }
}
