/*
 * Room database for the CityVsCountry table, opened as one shared instance in the file cc.db, with
 * CityCountryDao providing inserts and full-table reads.
 */
package com.zoho.bcr.city_country

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [CityVsCountry::class],
    version = 2,
    exportSchema = false
)
abstract class CC_DB : RoomDatabase() {

    abstract fun cityCountryDao(): CityCountryDao

    companion object {
        @Volatile
        private var instance: CC_DB? = null
        private val LOCK = Any()

        @JvmField
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // No schema changes
            }
        }

        operator fun invoke(context: Context): CC_DB {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second check inside the lock stops two threads from each building one.
            return instance ?: synchronized(LOCK) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): CC_DB {
            // allowMainThreadQueries means DAO calls on the main thread are not rejected by Room.
            return Room.databaseBuilder(
                context,
                CC_DB::class.java,
                "cc.db"
            )
                .addMigrations(MIGRATION_1_2)
                .allowMainThreadQueries()
                .build()
        }
    }
}
