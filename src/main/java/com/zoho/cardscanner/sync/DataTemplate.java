/*
 * Sits between local storage and sync: subclasses hand out API models for a record's local id and
 * are told the outcome of each server call. Each getter pairs with callbacks that report the
 * remote id after an upsert or confirm a deletion, so the local row can be linked to or dropped
 * from its server copy.
 */
package com.zoho.cardscanner.sync;

import com.zoho.cardscanner.sync.api.models.APIContact;
import com.zoho.cardscanner.sync.api.models.APIContactCampaign;
import com.zoho.cardscanner.sync.api.models.APIContactCampaignAssociation;
import com.zoho.cardscanner.sync.api.models.APIContactNote;
import com.zoho.cardscanner.sync.api.models.APIContactResource;
import com.zoho.cardscanner.sync.api.models.APIContactTask;

import java.util.List;

public abstract class DataTemplate {

    public abstract String getEmail();

    public abstract APIContact getContact(long localId);

    public abstract APIContactCampaign getCampaign(long localId);

    public abstract APIContactCampaignAssociation getCampaignAssociation(long localId);

    public abstract APIContactNote getNote(long localId);

    public abstract APIContactTask getTask(long localId);

    public abstract APIContactResource getPhoto(long localId);

    public abstract APIContactResource getFrontCard(long localId);

    public abstract APIContactResource getBackCard(long localId);

    public abstract void onContactUpserted(long localId, String remoteId);

    /**
     * The server refused the contact identified by localId, or no token could be had for its push.
     */
    public void onContactUpsertFailed(long localId) {
    }

    public abstract void onCampaignUpserted(long localId, String campaignId);

    public abstract void onCampaignDeleted(long localId);

    public abstract void onCampaignAssociated(long localId, String remoteId);

    public abstract void onNoteUpserted(long localId, String remoteId);

    public abstract void onNoteDeleted(long localId);

    public abstract void onTaskUpserted(long localId, String remoteId);

    public abstract void onTaskDeleted(long localId);

    /**
     * Uploads report a list of remote ids rather than a single one, for the photo and for each
     * card side.
     */
    public abstract void onPhotoUploaded(long localId, List<String> remoteIds);

    public abstract void onFrontCardUploaded(long localId, List<String> remoteIds);

    public abstract void onBackCardUploaded(long localId, List<String> remoteIds);

}
