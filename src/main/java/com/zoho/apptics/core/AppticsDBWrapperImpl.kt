/*
 * Provides one shared Room database for the app, first converting an existing unencrypted file to
 * an SQLCipher-encrypted one when local data encryption is on. getInstance runs on the IO
 * dispatcher under a mutex. On the first call it runs the encryption pass, then test-opens the
 * file with the current key. It builds Room with migrations up to version 10, adding the SQLCipher
 * open helper factory when encryption is enabled. The result is cached in a companion field that
 * every wrapper object shares.
 */
package com.zoho.apptics.core

import android.content.Context
import androidx.room.Room
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.di.AppticsCoreGraph
import java.io.File
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteNotADatabaseException
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

internal class AppticsDBWrapperImpl(private val dbKey: DBKey, private val context: Context) :
    AppticsDBWrapper {

    /**
     * Serializes getInstance so that only one coroutine runs the encryption pass and builds the
     * database.
     */
    private val encryptionMutex = Mutex()

    /**
     * Encrypts in place by opening the file without a key, exporting it into a keyed temp file,
     * copying the schema version, and then replacing the original. Nothing changes if encryption
     * is off, the file is missing, or the keyless open fails.
     */
    private suspend fun encryptDbIfNecessary() {

        withContext(Dispatchers.IO) {

            if (!AppticsModule.localDataEncryption) {
                return@withContext
            }

            System.loadLibrary("sqlcipher")

            var tmp: File? = null
            var plain: SQLiteDatabase? = null
            val dbPath = "apptics-core.db"

            try {
                val dbFile = context.getDatabasePath(dbPath)

                if (!dbFile.exists()) {
                    return@withContext
                }

                val db = try {
                    // A file that is already encrypted fails to open here without a password, so
                    // it is logged and left as it is.
                    SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                } catch (e: Exception) {
                    DebugLogger.error("AppticsDBWrapper", e)
                    return@withContext
                }

                // Held so the catch block can close this handle if a later step throws.
                plain = db
                delay(800)

                tmp = File.createTempFile("temp", ".db", context.cacheDir)

                val tmpPath = tmp.path
                val key = dbKey.getKey()

                db.rawExecSQL("ATTACH DATABASE '$tmpPath' AS encrypted KEY '$key';")
                // sqlcipher_export copies the schema and rows from the main database into the
                // attached encrypted one.
                db.rawExecSQL("SELECT sqlcipher_export('encrypted');")
                db.rawExecSQL("DETACH DATABASE encrypted;")

                val safe = SQLiteDatabase.openDatabase(tmpPath, key, null, SQLiteDatabase.OPEN_READWRITE, null)
                // Carries over the user version so Room sees the same version and runs only the
                // migrations it needs.
                safe.version = db.version
                safe.close()
                db.close()
                // Cleared after closing so the catch block does not close the handle a second
                // time.
                plain = null

                dbFile.delete()

                tmp.renameTo(dbFile)
            } catch (e: Exception) {
                DebugLogger.error("AppticsDBWrapper", e)
                tmp?.delete()

                // On any failure the database file is deleted, so Room later creates an empty
                // database instead of opening a half-converted one.
                try {
                    plain?.close()
                    val dbFile = context.getDatabasePath(dbPath)
                    dbFile?.delete()
                } catch (e: Exception) {
                    DebugLogger.error("AppticsDBWrapper", e)
                }
            }
        }
    }

    override suspend fun getInstance(): AppticsDB =
        withContext(Dispatchers.IO) {
            encryptionMutex.withLock {
                if (INSTANCE == null) {
                    encryptDbIfNecessary()

                    if(AppticsModule.localDataEncryption) {
                        // Test-opens the file with the current key. SQLiteNotADatabaseException
                        // means the key does not match or the file is corrupt, so the file is
                        // removed and Room starts fresh.
                        try {
                            val f = context.getDatabasePath("apptics-core.db")
                            if (f.exists()) {
                                val key = dbKey.getKey()
                                val db = SQLiteDatabase.openDatabase(f.path, key, null, SQLiteDatabase.OPEN_READWRITE, null)
                                db.close()
                            }
                        } catch (e: SQLiteNotADatabaseException) {
                            try {
                                val dbFile = context.getDatabasePath("apptics-core.db")
                                dbFile?.delete()
                            } catch (e: Exception) {
                                //nothing can be done
                            }
                        } catch (e: Exception) {
                            DebugLogger.error("AppticsDBWrapper", e)
                        }
                    }

                    val core = AppticsCoreGraph
                    val builder = Room.databaseBuilder(
                        core.appContext,
                        AppticsDB::class.java, "apptics-core.db"
                    )
                        .addMigrations(MIGRATION_1_2)
                        .addMigrations(MIGRATION_2_3)
                        .addMigrations(MIGRATION_3_4)
                        .addMigrations(MIGRATION_4_5)
                        .addMigrations(MIGRATION_5_6)
                        .addMigrations(MIGRATION_6_7)
                        .addMigrations(MIGRATION_7_8)
                        .addMigrations(MIGRATION_8_9)
                        .addMigrations(MIGRATION_9_10)
                    if (AppticsModule.localDataEncryption){
                        // The key bytes given to the factory come from the same key source used
                        // for the export, so Room can open the converted file.
                        val prov = SupportOpenHelperFactory(Objects.requireNonNull(core.dbKey.getKey().toByteArray()))
                        builder.openHelperFactory(prov)
                    }
                    INSTANCE = builder.build()
                }

                // INSTANCE is non-null here because it was set just above or by an earlier call
                // under the same lock.
                return@withContext INSTANCE!!
            }
        }

    companion object {
        /**
         * Once set, INSTANCE is never rebuilt, so the encryption pass and the migration setup run
         * only on the first successful call.
         */
        internal var INSTANCE: AppticsDB? = null
    }
}
