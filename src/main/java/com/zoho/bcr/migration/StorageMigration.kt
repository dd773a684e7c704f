/*
 * Starts a one-time storage migration in the background unless a saved preference says it has
 * already run. startMigrationFromOldToNewStorage checks that flag, reads the old and new preferred
 * storage locations through a lazily built StorageUtils, then calls startWorker. startWorker
 * queues MigrationWorker as unique work that waits for a network connection.
 */
package com.zoho.bcr.migration

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.zoho.bcr.helpers.DatabaseHelper
import com.zoho.bcr.ssologin.utils.PrefUtil
import com.zoho.bcr.util.StorageUtils
import com.zoho.zlog.Log

class StorageMigration (private val mContext: Context) {
    /**
     * Built on first use from mContext, so constructing StorageMigration does no storage work by
     * itself.
     */
    private val storageUtils by lazy { createStorageUtils(this) }
    private val dbHelper by lazy { createDatabaseHelper(this) }

    fun startMigrationFromOldToNewStorage() {
        if (!PrefUtil.isStorageMigrated(mContext)) {
            // Both return values are ignored; these calls are made only for what they do inside
            // StorageUtils.
            storageUtils.getOldPreferredStorageLocation()
            storageUtils.getPreferredStorageLocation()
            startWorker()
        }
    }

    fun startWorker() {
        Log.d("Storage_Migration", "startWorker")

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val oneTimeWorkRequest = OneTimeWorkRequest.Builder(MigrationWorker::class.java)
            .addTag("Storage_Migration")
            .setConstraints(constraints)
            .build()

        val workManager = WorkManager.getInstance(mContext)
        // Under the unique name with KEEP, a call made while earlier work of that name is still
        // pending does not queue a second request.
        workManager.beginUniqueWork(
            "Storage_Migration",
            ExistingWorkPolicy.KEEP,
            oneTimeWorkRequest)
            .enqueue()
    }

    companion object {
        private fun createDatabaseHelper(storageMigration: StorageMigration): DatabaseHelper {
            return OpenHelperManager.getHelper(storageMigration.mContext, DatabaseHelper::class.java)!!
        }
        private fun createStorageUtils(storageMigration: StorageMigration): StorageUtils {
            return StorageUtils(storageMigration.mContext)
        }
    }
}
