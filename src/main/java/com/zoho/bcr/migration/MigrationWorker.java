/*
 * Moves the stored card images of every contact into the directory chosen by StorageUtils, as a
 * WorkManager background job. doWork reads all contacts from the ORMLite database and copies each
 * non-null front, back and thumbnail path with copyFileToBCRDir. It writes the new paths back with
 * contact.update and only then deletes the old files. When the last contact has been handled, or
 * when there are none, PrefUtil records that storage migration is done. The database helper and
 * StorageUtils are built lazily on first use, and the helper is released in a finally block only
 * if it was created.
 */
package com.zoho.bcr.migration;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.zlog.Log;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public final class MigrationWorker extends Worker {
    private final Context mContext;

    /**
     * Holds the DatabaseHelper from OpenHelperManager; because it is lazy, isInitialized tells
     * doWork's finally block whether a matching releaseHelper call is owed.
     */
    private final Lazy dbHelperLazy;

    private final Lazy storageUtilsLazy;

    public MigrationWorker(Context mContext, WorkerParameters parameters) {
        super(mContext,parameters);
        this.mContext  = mContext;
        // Both suppliers read mContext, which is assigned on the line before, and each runs at
        // most once, on its first getValue call.
        this.dbHelperLazy = LazyKt.lazy(() -> createDbHelper(this));
        this.storageUtilsLazy = LazyKt.lazy(() -> createStorageUtils(this));
    }

    private DatabaseHelper getDbHelper() {
        Lazy lazy = this.dbHelperLazy;
        Object value = lazy.getValue();
        return (DatabaseHelper) value;
    }

    private StorageUtils getStorageUtils() {
        Lazy lazy = this.storageUtilsLazy;
        Object value = lazy.getValue();
        return (StorageUtils) value;
    }

    public static StorageUtils createStorageUtils(MigrationWorker callable) {
        return new StorageUtils(callable.mContext);
    }

    public static DatabaseHelper createDbHelper(MigrationWorker callable) {
        return OpenHelperManager.getHelper(callable.mContext, DatabaseHelper.class);
    }

    @Override
    public Result doWork() {
        Log.d("Storage_Migration","doWork started");
        try {
        List contactList;
        try {
            // Loads every contact in one query, so the whole list is held in memory for the loop
            // below.
            contactList = getDbHelper().getContactDao().queryForAll();
        } catch (java.sql.SQLException e) {
            // The checked SQLException is rethrown unchecked, so doWork ends without setting the
            // migrated flag, and the finally block still runs.
            throw new RuntimeException(e);
        }
        Log.d("Storage_Migration","list of contacts : "+contactList.size());
        // The preferred location is looked up only when the static storing path is null or empty,
        // and before any copy in the loop runs.
        CharSequence currentStoringPath = StorageUtils.currentStoringPath;
        if (currentStoringPath == null || currentStoringPath.length() == 0) {
            getStorageUtils().getPreferredStorageLocation();
        }
        // idx lets the last contact set the migrated flag. With an empty list the flag is set after
        // the loop.
        int idx =0;
        for (Object item : contactList) {
            boolean performUpdate = false;
            String oldFront = null, oldBack = null, oldThumb = null;

            // idx only goes negative after an int overflow, and the Kotlin helper then throws
            // instead of comparing against a wrapped index.
            if (idx < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            Contact contact = (Contact) item;
            if (contact.getCardFrontImagePath() != null) {
                Log.d("Storage_Migration","contact contains front card");
                try {

                    String top = contact.getCardFrontImagePath();
                    // The copy comes before the delete. If the copy throws, the setter is skipped
                    // and the contact keeps its old path and file.
                    String copiedPath = getStorageUtils().copyFileToBCRDir(contact.getCardFrontImagePath());
                    contact.setCardFrontImagePath(copiedPath);
                    StorageUtils storageUtils = getStorageUtils();

                    oldFront = top;
                    Log.d("Storage_Migration","front card changed");
                } catch (Exception e) {
                    Log.d("Storage_Migration","front card change error : "+e.getMessage());
                }
                // performUpdate is set even when the copy threw, so the contact is still saved,
                // but its old-path slot stays null and that file is not deleted.
                performUpdate = true;
            }
            if (contact.getCardBackImagePath() != null) {
                Log.d("Storage_Migration","contact contains back card");
                try {

                    String top = contact.getCardBackImagePath();
                    String copiedPath = getStorageUtils().copyFileToBCRDir(contact.getCardBackImagePath());
                    contact.setCardBackImagePath(copiedPath);

                    StorageUtils storageUtils = getStorageUtils();
                    oldBack = top;
                    Log.d("Storage_Migration","back card changed");
                } catch (Exception e) {
                    Log.d("Storage_Migration","back card change error : "+e.getMessage());
                }
                performUpdate = true;
            }
            if (contact.getContactThumbImagePath() != null) {
                Log.d("Storage_Migration","contact contains thumb image");
                try {
                    String top = contact.getContactThumbImagePath();
                    String copiedPath = getStorageUtils().copyFileToBCRDir(contact.getContactThumbImagePath());
                    contact.setContactThumbImagePath(copiedPath);
                    StorageUtils storageUtils = getStorageUtils();
                    oldThumb = top;
                    Log.d("Storage_Migration","thumb image changed");
                } catch (Exception e) {
                    Log.d("Storage_Migration","thumb image change error : "+e.getMessage());
                }
                performUpdate = true;
            }
            if (performUpdate) {
                // The new paths are saved before the deletes, so the row refers to the copies by
                // the time the old files go. If update throws, the exception leaves doWork, the
                // old files are kept and the flag is not set.
                contact.update(getDbHelper());
                Log.d("Storage_Migration","contact updated");
                // Each delete has its own try, so one failed delete is logged and the rest still
                // run.
                for (String old : new String[]{oldFront, oldBack, oldThumb}) {
                    if (old != null) {
                        try {
                            getStorageUtils().deleteImage(old);
                        } catch (Exception e) {
                            Log.d("Storage_Migration","old image delete error : "+e.getMessage());
                        }
                    }
                }
            }
            // Mark the migration as done once the last contact is processed
            if(idx==contactList.size()-1){
                // With three contacts, idx runs 0, 1, 2 and the flag is set on idx 2, after that
                // contact's update and deletes.
                PrefUtil.setStorageMigrated(mContext);
            }
            idx++;
        }
        if (contactList.isEmpty()) {
            PrefUtil.setStorageMigrated(mContext);
        }
        return Result.success();
        } finally {
            if (dbHelperLazy.isInitialized()) {
                // OpenHelperManager counts each getHelper against a release, so releasing is done
                // only when the lazy actually called getHelper.
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
