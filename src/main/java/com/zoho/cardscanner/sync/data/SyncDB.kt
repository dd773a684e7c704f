/*
 * Defines a Room database that stores SyncCapsule rows in the file cardscansync.db and offers a
 * DAO accessor; its companion hands SingletonHolder a lambda that builds the database from a
 * Context.
 */
package com.zoho.cardscanner.sync.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zoho.cardscanner.sync.SingletonHolder
import com.zoho.cardscanner.sync.data.dao.SyncCapsuleDao

@Database(entities = [com.zoho.cardscanner.sync.data.models.SyncCapsule::class], version = 1, exportSchema = false)
abstract class SyncDB : RoomDatabase() {
    abstract fun syncCapsuleDao(): SyncCapsuleDao

    companion object : SingletonHolder<SyncDB, Context>({
        /**
         * The application context is used so the database never keeps a reference to an Activity
         * or other short-lived context.
         */
        val appContext = it.applicationContext
        Room
            .databaseBuilder(appContext, SyncDB::class.java, "cardscansync.db")
            .build()
    })
}
