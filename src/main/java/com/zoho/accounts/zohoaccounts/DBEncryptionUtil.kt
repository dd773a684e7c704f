/*
 * Turns a SQLCipher-encrypted app database back into a plain SQLite file at the same path.
 * decryptDbWithKeys resolves the passphrase through getDbKeyFromSharedPref. decrypt then exports
 * into a copy in the cache directory, carries the schema version over, swaps the copy in and
 * records through Util that the database is unencrypted. getDatabaseState classifies a file by
 * whether it opens with a fixed key.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase

internal class DBEncryptionUtil {
    fun decryptDbWithKeys(context: Context, dbName: String) {
        val passKey: String = getDbKeyFromSharedPref(context, dbName)
        val passPhrase = SQLiteDatabase.getBytes(passKey.toCharArray())
        val dbUnEncryptedPath = context.getDatabasePath(dbName)
        decrypt(context, dbUnEncryptedPath, passPhrase)
    }

    /**
     * Prefers the key kept in encrypted shared preferences, saving a random UUID there when
     * neither store holds a key. If any preference call throws, it falls back to the key saved
     * through saveKeyForKeystore, creating a UUID there when that is absent.
     */
    private fun getDbKeyFromSharedPref(context: Context, dbName: String): String {
        return try {
            val keyForKeystore = PreferenceHelper.getKeyForKeystore(context, dbName, null)
            if (PreferenceHelper.getFromEncryptedSharedPref(context, dbName) == null &&
                keyForKeystore == null
            ) {
                val randomKey = UUID.randomUUID().toString()
                PreferenceHelper.setIntoEncryptedSharedPref(context, dbName, randomKey)
           }else if (keyForKeystore != null) {
                PreferenceHelper.getKeyForKeystore(context, dbName, null)
            }
            PreferenceHelper.getFromEncryptedSharedPref(context, dbName)
        }catch (e: Exception) {
            if (PreferenceHelper.getKeyForKeystore(context, dbName, null) == null) {
                val randomKey = UUID.randomUUID().toString()
                PreferenceHelper.saveKeyForKeystore(context, dbName, randomKey)
            }
            PreferenceHelper.getKeyForKeystore(context, dbName, null)
        }
    }

    private fun decrypt(context: Context, oldFile: File, passPhrase: ByteArray) {
        try {
            if (!oldFile.exists()) {
                val missingFileError = FileNotFoundException(oldFile.absolutePath + " not found")
                LogUtil.sendLogs(missingFileError, context)
                throw missingFileError
            }

            // The copy is built apart from the original, which is replaced only after the export
            // has succeeded.
            val tempFile = File(context.cacheDir, TEMP_DB_NAME)
            // createNewFile returns false when temp.db already exists, so a file left by an
            // earlier failed run is removed first.
            tempFile.delete()
            if (!tempFile.createNewFile()) {
                throw FileNotFoundException(tempFile.absolutePath + " not created")
            }
            if (!tempFile.exists()) {
                val missingFileError = FileNotFoundException(tempFile.absolutePath + " not found")
                LogUtil.sendLogs(missingFileError, context)
                throw missingFileError
            }
            val oldDb = SQLiteDatabase.openDatabase(oldFile.absolutePath, passPhrase, null, SQLiteDatabase.OPEN_READWRITE, null, null)
            // Read before export and written onto the copy afterwards, so the decrypted file keeps
            // the same schema version.
            val oldDbVersion: Int
            try {
                oldDbVersion = oldDb.version
                // sqlcipher_export copies the open database's schema and data into the attached
                // file.
                oldDb.rawExecSQL("ATTACH DATABASE '" + tempFile.path + "' AS encrypted KEY ''" + ";")
                oldDb.rawExecSQL("SELECT sqlcipher_export('encrypted');")
                oldDb.rawExecSQL("DETACH DATABASE encrypted;")
            } finally {
                oldDb.close()
            }

            val plainDb: SQLiteDatabase = SQLiteDatabase.openDatabase(
                    tempFile.path,
                    "",
                    null,
                    SQLiteDatabase.OPEN_READWRITE
            )
            plainDb.version = oldDbVersion
            plainDb.close()
            oldFile.delete()
            tempFile.renameTo(oldFile)
            Util.setIsDbEncrypted(context,false)
        } catch (e: Exception) {
            LogUtil.sendLogs(e, context)
            throw e
        }
    }

    companion object {
        private const val TEMP_DB_NAME = "temp.db"
    }

    /**
     * A file that opens read-only with the fixed key and answers a version query is UNENCRYPTED;
     * any exception, whatever its cause, yields ENCRYPTED.
     */
    fun getDatabaseState(dbPath: File): State {
        if (!dbPath.exists()) {
            return State.DOES_NOT_EXIST
        }
        var db: SQLiteDatabase? = null
        val state: State = try {
            db = SQLiteDatabase.openDatabase(dbPath.absolutePath, "", null, SQLiteDatabase.OPEN_READONLY)
            db.version
            State.UNENCRYPTED
        } catch (ex: Exception) {
            State.ENCRYPTED
        }
        // db is still null when opening threw, so only an opened handle is closed.
        db?.close()
        return state
    }
    enum class State {
        DOES_NOT_EXIST,
        UNENCRYPTED,
        ENCRYPTED
    }
}
