/*
 * Supplies records to the sync SDK and logs each SDK callback, so that the sync tests can fill the
 * records before a call and poll the callbacks after it. Both maps are static and concurrent, so
 * every instance sees the same data, and the SDK's callbacks and a test's polling can touch them
 * concurrently. Each getter casts the value stored under its own key prefix, so a missing key
 * returns null, and a record stored under the wrong prefix throws ClassCastException.
 */
package com.zoho.cardscanner.sync;

import com.zoho.cardscanner.sync.api.models.APIContact;
import com.zoho.cardscanner.sync.api.models.APIContactCampaign;
import com.zoho.cardscanner.sync.api.models.APIContactCampaignAssociation;
import com.zoho.cardscanner.sync.api.models.APIContactNote;
import com.zoho.cardscanner.sync.api.models.APIContactResource;
import com.zoho.cardscanner.sync.api.models.APIContactTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the app's data source (helpers/BCRDataTemplate, over the contact database): keeps records in memory by
 * "kind:localId" and records the callbacks as "kind:localId" -> server id. CardScanSyncSDK.init builds it by its class.
 */
public class MemoryDataTemplate extends DataTemplate {
    /**
     * Nothing in this class clears the map, so its entries outlive each test unless something else
     * removes them.
     */
    static final Map<String, Object> records = new ConcurrentHashMap<>();
    /**
     * Each value is a server id string for upserts and associations, the local id boxed as a Long
     * for deletions, or the list of server ids for uploads.
     */
    static final Map<String, Object> callbacks = new ConcurrentHashMap<>();

    @Override public String getEmail() { return "ann@example.com"; }
    /**
     * The local id is joined in decimal, so contact 7 is looked up under "contact:7".
     */
    @Override public APIContact getContact(long id) { return (APIContact) records.get("contact:" + id); }
    @Override public APIContactCampaign getCampaign(long id) { return (APIContactCampaign) records.get("campaign:" + id); }
    @Override public APIContactCampaignAssociation getCampaignAssociation(long id) { return (APIContactCampaignAssociation) records.get("association:" + id); }
    @Override public APIContactNote getNote(long id) { return (APIContactNote) records.get("note:" + id); }
    @Override public APIContactTask getTask(long id) { return (APIContactTask) records.get("task:" + id); }
    @Override public APIContactResource getPhoto(long id) { return (APIContactResource) records.get("photo:" + id); }
    @Override public APIContactResource getFrontCard(long id) { return (APIContactResource) records.get("front:" + id); }
    @Override public APIContactResource getBackCard(long id) { return (APIContactResource) records.get("back:" + id); }
    @Override public void onContactUpserted(long id, String remoteId) {
        callbacks.put("contact:" + id, remoteId);
        // Throws NullPointerException if no contact is stored under this id, and a later push of
        // the same object carries the server id set here.
        getContact(id).setServerId(remoteId); // the app links its contact to the server's
    }
    @Override public void onCampaignUpserted(long id, String remoteId) { callbacks.put("campaign:" + id, remoteId); }
    /**
     * Deletions store the local id itself, since they have no server id to report.
     */
    @Override public void onCampaignDeleted(long id) { callbacks.put("campaignDeleted:" + id, id); }
    @Override public void onCampaignAssociated(long id, String remoteId) { callbacks.put("associated:" + id, remoteId); }
    @Override public void onNoteUpserted(long id, String remoteId) { callbacks.put("note:" + id, remoteId); }
    @Override public void onNoteDeleted(long id) { callbacks.put("noteDeleted:" + id, id); }
    @Override public void onTaskUpserted(long id, String remoteId) { callbacks.put("task:" + id, remoteId); }
    @Override public void onTaskDeleted(long id) { callbacks.put("taskDeleted:" + id, id); }
    /**
     * One upload may yield several server ids, so the whole list is kept.
     */
    @Override public void onPhotoUploaded(long id, List<String> remoteIds) { callbacks.put("photo:" + id, remoteIds); }
    @Override public void onFrontCardUploaded(long id, List<String> remoteIds) { callbacks.put("front:" + id, remoteIds); }
    @Override public void onBackCardUploaded(long id, List<String> remoteIds) { callbacks.put("back:" + id, remoteIds); }
}
