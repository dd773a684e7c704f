/*
 * Declares the Room database over eight entity tables at schema version 10, together with the
 * migrations that bring an older file up to it. AppticsDB_Impl implements the DAO getters. Each
 * single-version step from 1 to 10 is the same RecreateMigration, which drops all eight tables and
 * rebuilds them from AppticsDBSchema. An upgrade from any earlier version therefore ends with the
 * current columns but no stored rows.
 */
package com.zoho.apptics.core

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.DeviceDao
import com.zoho.apptics.core.engage.EngagementDao
import com.zoho.apptics.core.engage.EngagementStats
import com.zoho.apptics.core.exceptions.ANRDao
import com.zoho.apptics.core.exceptions.ANRStats
import com.zoho.apptics.core.exceptions.CrashDao
import com.zoho.apptics.core.exceptions.CrashStats
import com.zoho.apptics.core.exceptions.NonFatalDao
import com.zoho.apptics.core.exceptions.NonFatalStats
import com.zoho.apptics.core.jwt.AppticsJwtInfo
import com.zoho.apptics.core.jwt.JwtDao
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.UserDao
import com.zoho.apptics.pns.PNStats
import com.zoho.apptics.pns.PNStatsDao

/** The core's database, file apptics-core.db (see AppticsDBWrapperImpl). */
@Database(
    entities = [AppticsDeviceInfo::class, AppticsUserInfo::class, AppticsJwtInfo::class, EngagementStats::class,
        CrashStats::class, NonFatalStats::class, ANRStats::class, PNStats::class],
    version = 10,
    exportSchema = false
)
/**
 * Converters is registered for Room's type conversion, and AppticsDBSchema also calls it directly
 * to turn ArrayList fields into text and back.
 */
@TypeConverters(Converters::class)
internal abstract class AppticsDB : RoomDatabase() {
    abstract val deviceDao: DeviceDao
    abstract val userDao: UserDao
    abstract val jwtDao: JwtDao
    abstract val crashDao: CrashDao
    abstract val nonFatalDao: NonFatalDao
    abstract fun getEngagementDao(): EngagementDao
    abstract fun getANRDao(): ANRDao
    abstract fun getPNStatsDao(): PNStatsDao
}

/**
 * The stored stats are only waiting to be sent and the schemas of the versions before 10 are not
 * kept, so each step drops the tables; Room then creates them in the current form.
 */
private class RecreateMigration(from: Int, to: Int) : Migration(from, to) {
    override fun migrate(db: SupportSQLiteDatabase) {
        for (table in listOf("AppticsDeviceInfo", "AppticsUserInfo", "AppticsJwtInfo", "EngagementStats",
            "CrashStats", "NonFatalStats", "ANRStats", "PNStats")) {
            // IF EXISTS keeps a step from failing when one of the tables was not present in the
            // older version.
            db.execSQL("DROP TABLE IF EXISTS `$table`")
        }
        // The rebuild uses CREATE TABLE IF NOT EXISTS. A chained upgrade such as 7 to 10 therefore
        // drops and rebuilds three times and ends in the same state as a single step.
        AppticsDBSchema.create(db)
    }
}

/**
 * Room chains these one-step objects, so a file at version 3 passes through 3→4 and on up to 9→10.
 */
internal val MIGRATION_1_2: Migration = RecreateMigration(1, 2)
internal val MIGRATION_2_3: Migration = RecreateMigration(2, 3)
internal val MIGRATION_3_4: Migration = RecreateMigration(3, 4)
internal val MIGRATION_4_5: Migration = RecreateMigration(4, 5)
internal val MIGRATION_5_6: Migration = RecreateMigration(5, 6)
internal val MIGRATION_6_7: Migration = RecreateMigration(6, 7)
internal val MIGRATION_7_8: Migration = RecreateMigration(7, 8)
internal val MIGRATION_8_9: Migration = RecreateMigration(8, 9)
internal val MIGRATION_9_10: Migration = RecreateMigration(9, 10)
