/*
 * Describes every table of the database by reflecting over its entity class, and implements the
 * database and the device, user, crash, non-fatal and engagement DAOs as hand-written SQL on the
 * writable SQLite connection. From a class's instance fields, AppticsDBSchema.Table derives the
 * table's CREATE statement, the column values for writes and the mapping from a cursor row back to
 * an entity. The open delegate uses those statements to create, drop and validate the schema. The
 * DAO objects share a few helpers that move work to the IO dispatcher, expand IN lists into
 * placeholders and bind Booleans as 1 or 0. The JWT, ANR and push-stats DAOs come from their own
 * classes and are created lazily.
 */
package com.zoho.apptics.core

import android.content.ContentValues
import android.database.Cursor
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.execSQL
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.DeviceDao
import com.zoho.apptics.core.engage.EngagementDao
import com.zoho.apptics.core.engage.EngagementStats
import com.zoho.apptics.core.exceptions.ANRDao
import com.zoho.apptics.core.exceptions.ANRDao_Impl
import com.zoho.apptics.core.exceptions.ANRStats
import com.zoho.apptics.core.exceptions.CrashDao
import com.zoho.apptics.core.exceptions.CrashStats
import com.zoho.apptics.core.exceptions.ExceptionGroups
import com.zoho.apptics.core.exceptions.NonFatalDao
import com.zoho.apptics.core.exceptions.NonFatalStats
import com.zoho.apptics.core.jwt.AppticsJwtInfo
import com.zoho.apptics.core.jwt.JwtDao
import com.zoho.apptics.core.jwt.JwtDao_Impl
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.UserDao
import com.zoho.apptics.pns.PNStats
import com.zoho.apptics.pns.PNStatsDao
import com.zoho.apptics.pns.PNStatsDao_Impl
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The tables of AppticsDB. Each entity's columns are its stored fields, named as the fields are;
 * the primary key is `rowId` (generated) except for AppticsJwtInfo (`mappedDeviceId`).
 */
internal object AppticsDBSchema {

    /**
     * Maps one entity class to one table. key names the primary-key field and autoKey says whether
     * SQLite generates that key. construct supplies the constructor arguments, and read fills in
     * the remaining fields afterwards.
     */
    class Table<T>(
        val type: Class<T>,
        val key: String,
        val autoKey: Boolean,
        /** Builds the entity from the columns its constructor takes. */
        val construct: (Cursor) -> T
    ) {
        /**
         * The table name is the class's simple name, so renaming the class also renames the table
         * that queries and migrations refer to.
         */
        val name: String = type.simpleName
        /**
         * Every instance field that is not transient and has no '$' in its name becomes a column;
         * the '$' test leaves out synthetic fields such as Kotlin delegate fields. Each field is
         * made accessible so private fields can be read and written. declaredFields comes in no
         * fixed order, so both reading and writing go by column name, never by position.
         */
        val fields: List<Field> = type.declaredFields.filter {
            !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.name.contains('$')
        }.onEach { it.isAccessible = true }

        /**
         * Only primitive Int, Long and Boolean fields map to INTEGER. Everything else, including
         * boxed numbers and lists, is stored as TEXT.
         */
        private fun sqlType(f: Field) = when (f.type) {
            Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType -> "INTEGER"
            else -> "TEXT"
        }

        /**
         * Recomputed on every access. A primitive field gets NOT NULL because it can never hold
         * null. For an auto key, the key column itself carries the PRIMARY KEY AUTOINCREMENT
         * clause; otherwise a separate PRIMARY KEY clause is appended, so the jwt table ends with
         * PRIMARY KEY(`mappedDeviceId`)).
         */
        val createSql: String
            get() = "CREATE TABLE IF NOT EXISTS `$name` (" + fields.joinToString(", ") { f ->
                val notNull = if (f.type.isPrimitive) " NOT NULL" else ""
                if (f.name == key && autoKey) "`${f.name}` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                else "`${f.name}` ${sqlType(f)}$notNull"
            } + (if (autoKey) "" else ", PRIMARY KEY(`$key`)") + ")"

        /**
         * Builds the row to write. When withKey is false the key column is left out, so SQLite
         * assigns a new rowId. Booleans become 1 or 0 to match read. Lists are stringified item by
         * item and passed through Converters as text. Any other non-null value is stored as its
         * toString.
         */
        fun values(entity: T, withKey: Boolean): ContentValues = ContentValues().apply {
            for (f in fields) {
                if (f.name == key && !withKey) continue
                when (val v = f.get(entity)) {
                    null -> putNull(f.name)
                    is Int -> put(f.name, v)
                    is Long -> put(f.name, v)
                    is Boolean -> put(f.name, if (v) 1 else 0)
                    is ArrayList<*> -> put(f.name, Converters().fromListToString(v.map { it.toString() } as ArrayList<String>))
                    else -> put(f.name, v.toString())
                }
            }
        }

        /**
         * construct first builds the entity from the columns its constructor needs, and the loop
         * then overwrites each remaining field that has a matching column.
         */
        fun read(cursor: Cursor): T {
            val entity = construct(cursor)
            for (f in fields) {
                val i = cursor.getColumnIndex(f.name)
                // A column missing from the result has index -1. This happens with a narrower
                // SELECT, and the constructed value is kept. Final fields are also left as
                // construct set them.
                if (i < 0 || Modifier.isFinal(f.modifiers)) continue
                f.set(entity, when (f.type) {
                    Int::class.javaPrimitiveType -> cursor.getInt(i)
                    Long::class.javaPrimitiveType -> cursor.getLong(i)
                    Boolean::class.javaPrimitiveType -> cursor.getInt(i) != 0
                    // A SQL NULL in a list column is handed to the converter as an empty string,
                    // not as null.
                    ArrayList::class.java -> Converters().fromStringToList(cursor.getString(i) ?: "")
                    else -> if (cursor.isNull(i)) null else cursor.getString(i)
                })
            }
            return entity
        }
    }

    /**
     * Column readers for the construct lambdas. They throw when the column is absent, and str
     * turns a SQL NULL into an empty string.
     */
    private fun Cursor.str(c: String) = getString(getColumnIndexOrThrow(c)) ?: ""
    private fun Cursor.int(c: String) = getInt(getColumnIndexOrThrow(c))
    private fun Cursor.long(c: String) = getLong(getColumnIndexOrThrow(c))

    /**
     * Passes twenty text columns in constructor order, so this argument list has to follow
     * AppticsDeviceInfo's constructor.
     */
    val device = Table(AppticsDeviceInfo::class.java, "rowId", true) { c ->
        AppticsDeviceInfo(
            c.str("uuid"), c.str("model"), c.str("deviceType"), c.str("appVersionName"), c.str("appVersionCode"),
            c.str("serviceProvider"), c.str("timeZone"), c.str("ram"), c.str("rom"), c.str("osVersion"),
            c.str("screenWidth"), c.str("screenHeight"), c.str("appticsAppVersionId"),
            c.str("appticsAppReleaseVersionId"), c.str("appticsPlatformId"), c.str("appticsFrameworkId"),
            c.str("appticsAaid"), c.str("appticsApid"), c.str("appticsMapId"), c.str("appticsRsaKey")
        )
    }
    val user = Table(AppticsUserInfo::class.java, "rowId", true) { c ->
        AppticsUserInfo(c.str("userId"), c.str("appVersionId"), c.int("isCurrent") != 0)
    }
    /**
     * This is the only table whose key is supplied by the caller rather than generated, so every
     * write includes mappedDeviceId.
     */
    val jwt = Table(AppticsJwtInfo::class.java, "mappedDeviceId", false) { c ->
        AppticsJwtInfo(c.str("mappedDeviceId"), c.str("authToken"), c.long("fetchedTimeInMillis"), c.int("isAnonymous") != 0)
    }
    val engagement = Table(EngagementStats::class.java, "rowId", true) { c ->
        EngagementStats(c.int("deviceRowId"), c.int("userRowId"))
    }
    val crash = Table(CrashStats::class.java, "rowId", true) { c -> CrashStats(c.int("deviceRowId"), c.int("userRowId")) }
    val nonFatal = Table(NonFatalStats::class.java, "rowId", true) { c ->
        NonFatalStats(c.int("deviceRowId"), c.int("userRowId"), c.long("sessionId"))
    }
    val anr = Table(ANRStats::class.java, "rowId", true) { c ->
        ANRStats(c.int("deviceRowId"), c.int("userRowId"), c.long("timeStamp"))
    }
    /**
     * Unlike the other tables, rowId is also a constructor argument here.
     */
    val pnStats = Table(PNStats::class.java, "rowId", true) { c ->
        PNStats(c.int("rowId"), c.int("deviceRowId"), c.int("isAnon") != 0, c.int("status"), c.long("timeStamp"), c.long("notificationId"))
    }

    /**
     * This list sets the order in which tables are created, dropped, validated and cleared, and it
     * names the tables the invalidation tracker watches.
     */
    val tables = listOf(device, user, jwt, engagement, crash, nonFatal, anr, pnStats)

    /**
     * Runs on a raw SupportSQLiteDatabase inside each migration step, after that step has dropped
     * the tables.
     */
    fun create(db: SupportSQLiteDatabase) = tables.forEach { db.execSQL(it.createSql) }
}

/** Room's implementation of [AppticsDB], written out as Room would generate it. */
@Suppress("UNCHECKED_CAST")
internal class AppticsDB_Impl : AppticsDB() {

    /**
     * The hash is written into room_master_table when the tables are created. On open, Room checks
     * the stored value against the delegate's hashes and refuses a file whose value matches
     * neither.
     */
    private val identityHash = "apptics-core-10"

    /**
     * Tracks every schema table, so Room's invalidation sees writes to any of them.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, *AppticsDBSchema.tables.map { it.name }.toTypedArray())

    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(10, identityHash, identityHash) {
        override fun createAllTables(connection: SQLiteConnection) {
            AppticsDBSchema.tables.forEach { connection.execSQL(it.createSql) }
            // Row id 42 in room_master_table is where Room reads the identity hash back when it
            // checks the file.
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$identityHash')")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            AppticsDBSchema.tables.forEach { connection.execSQL("DROP TABLE IF EXISTS `${it.name}`") }
        }

        override fun onCreate(connection: SQLiteConnection) {}
        // Starts the invalidation tracker on each open so change notifications work on this
        // connection.
        override fun onOpen(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)
        override fun onPreMigrate(connection: SQLiteConnection) {}
        override fun onPostMigrate(connection: SQLiteConnection) {}

        // Checks only that each expected column exists. Extra columns, column types, nullability
        // and keys are not compared, so a table with the right column names but other types
        // passes.
        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
            for (table in AppticsDBSchema.tables) {
                val found = TableInfo.read(connection, table.name)
                val missing = table.fields.map { it.name }.filter { it !in found.columns.keys }
                if (missing.isNotEmpty()) return ValidationResult(false, "${table.name} lacks $missing")
            }
            return ValidationResult(true, null)
        }
    }

    /**
     * Removes all rows but keeps the tables and room_master_table.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        AppticsDBSchema.tables.forEach { db.execSQL("DELETE FROM `${it.name}`") }
    }

    // ---- the statements the DAOs run ----

    private val db get() = openHelper.writableDatabase

    /**
     * Runs on the IO dispatcher and collects every row through map into a list; use closes the
     * cursor even if map throws.
     */
    private suspend fun <T> query(sql: String, vararg args: Any?, map: (Cursor) -> T): List<T> =
        withContext(Dispatchers.IO) { queryNow(sql, *args, map = map) }

    /**
     * generateSequence stops at the first null, so a map that returns null for a row ends the list
     * there.
     */
    private fun <T> queryNow(sql: String, vararg args: Any?, map: (Cursor) -> T): List<T> =
        db.query(SimpleSQLiteQuery(sql, args)).use { c -> generateSequence { if (c.moveToNext()) map(c) else null }.toList() }

    /**
     * Booleans are bound as 1 or 0 and every other value is passed as it is. The execNow form runs
     * on the caller's thread and serves the DAO methods that do not suspend.
     */
    private suspend fun exec(sql: String, vararg args: Any?) = withContext(Dispatchers.IO) { execNow(sql, *args) }

    private fun execNow(sql: String, vararg args: Any?) =
        db.execSQL(sql, args.map { if (it is Boolean) (if (it) 1 else 0) else it }.toTypedArray())

    /** `IN (:list)` takes one placeholder per item. */
    private fun inList(sql: String, list: List<Int>) = sql.replace("(?)", list.joinToString(",", "(", ")") { "?" })

    /**
     * Lets SQLite choose the rowId when an auto-keyed entity still has key 0, and writes the given
     * key otherwise. For example, a new CrashStats with rowId 0 is inserted without that column,
     * and the returned Long is the new row's id. The cast requires auto keys to be Int fields.
     */
    private suspend fun <T> insert(table: AppticsDBSchema.Table<T>, entity: T): Long = withContext(Dispatchers.IO) {
        val key = table.fields.first { it.name == table.key }
        val withKey = !table.autoKey || (key.get(entity) as Int) != 0
        db.insert(table.name, android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT, table.values(entity, withKey))
    }

    /**
     * Writes every column, including the key, and matches the row by that key. If no row has the
     * key, nothing changes.
     */
    private suspend fun <T> update(table: AppticsDBSchema.Table<T>, entity: T) = withContext(Dispatchers.IO) {
        val key = table.fields.first { it.name == table.key }
        db.update(table.name, android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT, table.values(entity, true),
            "`${table.key}` = ?", arrayOf(key.get(entity)))
    }

    /**
     * Reads the grouped columns by position, so each grouping SELECT must list deviceRowId,
     * userRowId and the minimum timestamp in that order.
     */
    private fun groups(c: Cursor) = ExceptionGroups(c.getInt(0), c.getInt(1), c.getLong(2))

    override val deviceDao: DeviceDao = object : DeviceDao {
        val t = AppticsDBSchema.device
        override suspend fun getDeviceInfoWithAppticsDeviceId(appticsDeviceId: String) =
            query("SELECT * FROM AppticsDeviceInfo WHERE deviceId = ?", appticsDeviceId, map = t::read).firstOrNull()
        override suspend fun getDeviceInfoWithRowId(rowId: Int) =
            query("SELECT * FROM AppticsDeviceInfo WHERE rowId = ?", rowId, map = t::read).firstOrNull()
        // The row with the largest rowId counts as the last synced device; an empty table gives
        // null.
        override suspend fun getUuidForLastSyncedDevice() =
            query("SELECT uuid FROM AppticsDeviceInfo WHERE rowId = (SELECT MAX(rowId) FROM AppticsDeviceInfo)") { it.getString(0) }.firstOrNull()
        override suspend fun insert(deviceInfo: AppticsDeviceInfo) = insert(t, deviceInfo)
        override suspend fun update(deviceInfo: AppticsDeviceInfo) { update(t, deviceInfo) }
        // The newest row by rowId is treated as the current device.
        override suspend fun getCurrentDeviceInfo() =
            query("SELECT * FROM AppticsDeviceInfo  ORDER BY rowId DESC LIMIT 1", map = t::read).firstOrNull()
        override suspend fun resetDevices() = exec("DELETE FROM AppticsDeviceInfo")
    }

    override val userDao: UserDao = object : UserDao {
        val t = AppticsDBSchema.user
        override suspend fun insert(userInfo: AppticsUserInfo) = insert(t, userInfo)
        override suspend fun update(userInfo: AppticsUserInfo) { update(t, userInfo) }
        // Among the rows flagged current, the newest wins, so more than one current row raises no
        // error.
        override suspend fun getCurrentUser() =
            query("SELECT * FROM AppticsUserInfo WHERE isCurrent = 1 ORDER BY rowId DESC LIMIT 1", map = t::read).firstOrNull()
        override suspend fun getUserWithAppticsId(appticsUserId: String) =
            query("SELECT * FROM AppticsUserInfo WHERE appticsUserId = ?", appticsUserId, map = t::read).firstOrNull()
        override suspend fun getUserWithRowId(rowId: Int) =
            query("SELECT * FROM AppticsUserInfo WHERE rowId = ?", rowId, map = t::read).firstOrNull()
        override suspend fun resetUsers() = exec("DELETE FROM AppticsUserInfo")
    }

    override val jwtDao: JwtDao by lazy { JwtDao_Impl(this) }

    override val crashDao: CrashDao = object : CrashDao {
        val t = AppticsDBSchema.crash
        // Counts distinct device–user pairs by joining userRowId and deviceRowId with '-' into one
        // text key. For example, user 12 on device 3 gives '12-3' and user 2 on device 31 gives
        // '2-31', so the two pairs stay distinct.
        override suspend fun count() =
            query("SELECT COUNT(DISTINCT userRowId||'-'||deviceRowId) FROM CrashStats") { it.getInt(0) }.first()
        // An empty rowIds list expands to IN (), which SQLite accepts and which matches no row.
        override suspend fun getCrashes(rowIds: List<Int>) =
            query(inList("SELECT * FROM CrashStats WHERE rowId IN (?)", rowIds), *rowIds.toTypedArray(), map = t::read)
        override suspend fun getCrashGroups() = query(
            "SELECT deviceRowId, userRowId, MIN(firstAttemptTimestamp) AS firstAttemptTimestamp FROM CrashStats GROUP BY deviceRowId, userRowId",
            map = ::groups)
        // Walks one device–user group a row at a time. The caller passes the last rowId it saw and
        // gets the next higher row, or null at the end of the group.
        override suspend fun getNextCrash(deviceRowId: Int, userRowId: Int, afterRowId: Int) = query(
            "SELECT * FROM CrashStats WHERE deviceRowId = ? AND userRowId = ? AND rowId > ? ORDER BY rowId LIMIT 1",
            deviceRowId, userRowId, afterRowId, map = t::read).firstOrNull()
        override suspend fun insert(crash: CrashStats) = insert(t, crash)
        // retryCount goes down by one but never below 0. The timestamp placeholder comes before
        // the IN list in the SQL, so it is bound before the row ids.
        override suspend fun resetAttempt(rowIds: List<Int>, lastAttemptTimestamp: Long) = exec(inList(
            "UPDATE CrashStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = ? WHERE rowId IN (?)",
            rowIds), lastAttemptTimestamp, *rowIds.toTypedArray())
        override suspend fun updateAll(crashes: List<CrashStats>) = crashes.forEach { update(t, it) }
        override suspend fun deleteCrashes(rowIds: List<Int>) =
            exec(inList("DELETE FROM CrashStats WHERE rowId IN (?)", rowIds), *rowIds.toTypedArray())
        // Rows whose sessionStartTime is 0 are kept whatever maxTime is.
        override suspend fun deleteOlderCrashes(maxTime: Long) =
            exec("DELETE FROM CrashStats WHERE sessionStartTime < ? AND sessionStartTime != 0", maxTime)
    }

    override val nonFatalDao: NonFatalDao = object : NonFatalDao {
        val t = AppticsDBSchema.nonFatal
        override suspend fun getNonFatalGroups() = query(
            "SELECT deviceRowId, userRowId, MIN(firstAttemptTimestamp) AS firstAttemptTimestamp FROM NonFatalStats GROUP BY deviceRowId, userRowId",
            map = ::groups)
        // Does not suspend: it queries on the caller's thread through queryNow, and resetAttempt
        // below likewise runs through execNow.
        override fun getNonFatals(rowIds: List<Int>) =
            queryNow(inList("SELECT * FROM NonFatalStats WHERE rowId IN (?)", rowIds), *rowIds.toTypedArray(), map = t::read)
        override suspend fun updateAll(nonFatals: List<NonFatalStats>) = nonFatals.forEach { update(t, it) }
        override suspend fun getNonFatal(deviceRowId: Int, userRowId: Int, exceptionHash: Int, maxTime: Long) = query(
            "SELECT * FROM NonFatalStats WHERE deviceRowId = ? AND userRowId = ? AND rowId > ? AND firstAttemptTimestamp = ? ORDER BY rowId LIMIT 1",
            deviceRowId, userRowId, exceptionHash, maxTime, map = t::read).firstOrNull()
        override fun resetAttempt(rowIds: List<Int>, attemptCount: Long) = execNow(inList(
            "UPDATE NonFatalStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = ? WHERE rowId IN (?)",
            rowIds), attemptCount, *rowIds.toTypedArray())
        // Adds one to each listed row's failure counter; deleteNonFatalsWithSyncFailedThresold
        // later removes the rows at or above its threshold.
        override suspend fun updateSyncFailedCounter(rowIds: List<Int>) = exec(inList(
            "UPDATE NonFatalStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId IN (?)", rowIds), *rowIds.toTypedArray())
        override suspend fun deleteNonFatals(rowIds: List<Int>) =
            exec(inList("DELETE FROM NonFatalStats WHERE rowId IN (?)", rowIds), *rowIds.toTypedArray())
        override suspend fun updatePreviousSyncTime(rowIds: List<Int>, syncTime: Long) = exec(inList(
            "UPDATE NonFatalStats SET lastAttemptTimestamp = ? WHERE rowId IN (?)", rowIds), syncTime, *rowIds.toTypedArray())
        override suspend fun deleteNonFatalsWithSyncFailedThresold(threshold: Int) =
            exec("DELETE FROM NonFatalStats WHERE syncFailedCounter >= ?", threshold)
        // Removes the rows that have reached five retries.
        override suspend fun deleteAttemptsExceed() = exec("DELETE FROM NonFatalStats WHERE retryCount >= 5")
        override suspend fun deleteOlderNonFatals(maxTime: Long) =
            exec("DELETE FROM NonFatalStats WHERE sessionStartTime < ? AND sessionStartTime != 0", maxTime)
    }

    private val engagementDao: EngagementDao = object : EngagementDao {
        val t = AppticsDBSchema.engagement
        override suspend fun count() =
            query("SELECT COUNT(DISTINCT userRowId||'-'||deviceRowId) FROM EngagementStats ") { it.getInt(0) }.first()
        override suspend fun getEngagement(rowId: Int) =
            query("SELECT * FROM EngagementStats WHERE rowId = ?", rowId, map = t::read).firstOrNull()
        override suspend fun fetchEngagement(limit: Int) =
            query("SELECT * FROM EngagementStats LIMIT ?", limit, map = t::read).firstOrNull()
        // Returns any one row, because without ORDER BY SQLite makes no promise about which.
        override suspend fun fetchEngagement() =
            query("SELECT * FROM EngagementStats  LIMIT 1", map = t::read).firstOrNull()
        override suspend fun deleteEngagement(rowId: Int) = exec("DELETE FROM EngagementStats WHERE rowId = ?", rowId)
        override suspend fun updatePreviousSyncTime(rowId: Int, currentTime: Long) =
            exec("UPDATE EngagementStats SET lastAttemptTimestamp = ? WHERE rowId = ?", currentTime, rowId)
        override suspend fun deleteWithSyncFailedThreshold(threshold: Int) =
            exec("DELETE FROM EngagementStats WHERE syncFailedCounter >= ?", threshold)
        override suspend fun deleteOlderData(timestamp: Long) =
            exec("DELETE FROM EngagementStats WHERE sessionStartTime < ? AND sessionStartTime != 0", timestamp)
        override suspend fun updateSyncFailedCounter(rowId: Int) =
            exec("UPDATE EngagementStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId = ?", rowId)
        // Same retry decrement as for crashes, applied to a single row.
        override suspend fun resetAttempt(rowId: Int, lastAttemptTimestamp: Long) = exec(
            "UPDATE EngagementStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = ? WHERE rowId = ?",
            lastAttemptTimestamp, rowId)
        override suspend fun insert(engagementStats: EngagementStats) { insert(t, engagementStats) }
        override suspend fun update(engagementStats: EngagementStats) { update(t, engagementStats) }
        override suspend fun deleteAttemptsExceed() = exec("DELETE FROM EngagementStats WHERE retryCount >= 5")
    }

    /**
     * Built on first use with this database.
     */
    private val anrDao: ANRDao by lazy { ANRDao_Impl(this) }
    private val pnStatsDao: PNStatsDao by lazy { PNStatsDao_Impl(this) }

    /**
     * These overrides satisfy the abstract getters with the DAO objects defined above.
     */
    override fun getEngagementDao() = engagementDao
    override fun getANRDao() = anrDao
    override fun getPNStatsDao() = pnStatsDao
}
