/*
 * Walks every locally stored contact, note and task and asks the card scan sync SDK to push each
 * unsynced one, running on the IntentService worker thread once per received intent. Contacts are
 * handled first; for a contact whose CRM type is nonzero it also requests uploads of the front and
 * back card images and the photo. Notes and then tasks follow, each read fresh from its own DAO. A
 * migration preference flag is set only at the end, so a SQLException from any query skips the
 * remaining passes and leaves that flag unset.
 */
package com.zoho.bcr.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.zlog.Log;

import java.sql.SQLException;
import java.util.List;

public final class AddToSyncService extends IntentService {
    /**
     * Reassigned from the application's shared helper on every intent before any DAO is queried.
     */
    private DatabaseHelper dataBaseHelper;

    /**
     * The name labels the IntentService worker thread; the no-argument constructor lets Android
     * create the service itself.
     */
    public AddToSyncService() {
        super("AddToSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Contact> contactList = null;
        List<Note> noteList = null;
        List<Task> taskList = null;
        try {
            dataBaseHelper = BCRApplication.Companion.getInstance().getHelper();
            if ((dataBaseHelper != null ? dataBaseHelper.getContactDao() : null) != null) {
                contactList = dataBaseHelper.getContactDao().queryForAll();
            }

            // Only the stored sync flags are read here; this method writes nothing back to the
            // rows and leaves that to the SDK calls.
            for (Contact info : contactList) {
                //upload contact
                if (!info.isSynced()) {
                    CardScanSyncSDK.Companion.getInstance(this).
                            createOrUpdateContact(info.getCid(), null);
                }

                //upload card and photo
                if (info.getCRMType() != 0) {
                    // A side is uploaded only when it has a local image path but no server
                    // attachment id yet, e.g. a path with an empty id uploads, while any id skips
                    // that side.
                    if (!info.isCardSynced()) {
                        String localFrontCardPath = info.getCardFrontImagePath();
                        String sourceFrontCardId = info.getFrontCardAttachmentId();
                        if (TextUtils.isEmpty(sourceFrontCardId) && !TextUtils.isEmpty(localFrontCardPath)){
                            CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).
                                    uploadFrontCard(info.getCid(), null);
                        }
                        String localBackCardPath = info.getCardBackImagePath();
                        String sourceBackCardId = info.getBackCardAttachmentId();
                        if (TextUtils.isEmpty(sourceBackCardId) && !TextUtils.isEmpty(localBackCardPath)){
                            CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).
                                    uploadBackCard(info.getCid(), null);
                        }
                    }
                    // Checked separately from the card flag, so a contact whose cards are synced
                    // can still upload its photo.
                    if (!info.isPhotoSynced()) {
                        CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).
                                uploadPhoto(info.getCid(), null);
                    }
                }
            }

            if ((dataBaseHelper != null ? dataBaseHelper.getNoteDao() : null) != null) {
                noteList = dataBaseHelper.getNoteDao().queryForAll();
            }

            //upload notes
            for (Note info : noteList) {
                if (!info.isSynced()) {
                    Log.d("SyncLog", "createOrUpdateNote upload started...");
                    CardScanSyncSDK.Companion.getInstance(this).
                            createOrUpdateNote(info.getId(), null);
                }
            }

            if ((dataBaseHelper != null ? dataBaseHelper.getTaskDao() : null) != null) {
                taskList = dataBaseHelper.getTaskDao().queryForAll();
            }

            //upload tasks
            for (Task info : taskList) {
                if (!info.isSynced()) {
                    Log.d("SyncLog", "createOrUpdateTask started");
                    CardScanSyncSDK.Companion.getInstance(this).
                            createOrUpdateTask(info.getId(), null);
                }
            }
            // Reached only after all three passes finish without a SQLException.
            PrefUtil.setAppMigrated3_2(this, true);
        } catch (SQLException e){
            // The exception is logged as a warning and otherwise dropped.
            Log.w("SyncLog", e);
            //we can ignore
        }
    }
}
