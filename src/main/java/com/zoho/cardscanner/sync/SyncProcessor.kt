/*
 * Turns one queued sync record into a cloud call and keeps the local sync table in step with the
 * outcome. A record enters through process, which may first fetch a portal token and then an OAuth
 * token into the shared cloudParams, before processSyncCapsule routes it by syncType to a handler.
 * Each handler reads the local model from dataTemplate and drops the sync record when that model
 * (or, for most deletes, its server id) is missing. Otherwise it writes status 2001, calls
 * CloudPerformer and, in the callback, writes status 2003 on failure or deletes the record when
 * the response code is accepted. Database writes run on coroutineScope, and the batch entry points
 * read records there and process them on the main thread.
 */
package com.zoho.cardscanner.sync

import android.content.Context

import com.zoho.accounts.clientframework.IAMClientSDK
import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.accounts.clientframework.IAMToken
import com.zoho.accounts.clientframework.IAMTokenCallback
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.cardscanner.sync.api.CloudPerformer
import com.zoho.cardscanner.sync.api.adapters.APICampaignAdapter
import com.zoho.cardscanner.sync.api.adapters.APICampaignContactAssociationAdapter
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter
import com.zoho.cardscanner.sync.api.adapters.APIContactResourceAdapter
import com.zoho.cardscanner.sync.api.adapters.APINotesAdapter
import com.zoho.cardscanner.sync.api.adapters.APITasksAdapter
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener
import com.zoho.cardscanner.sync.api.listeners.CloudCallListener
import com.zoho.cardscanner.sync.api.models.APICampaignContactAssociationResponse
import com.zoho.cardscanner.sync.api.models.APICampaignResponse
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse
import com.zoho.cardscanner.sync.api.models.APIContactResponse
import com.zoho.cardscanner.sync.api.models.APINotesResponse
import com.zoho.cardscanner.sync.api.models.APIResponse
import com.zoho.cardscanner.sync.api.models.APITasksResponse
import com.zoho.cardscanner.sync.api.models.CloudParams
import com.zoho.cardscanner.sync.data.SyncDataHelper
import com.zoho.cardscanner.sync.data.models.SyncCapsule
import com.zoho.zlog.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the context, the cloudParams that the token fetches fill in and that every CloudPerformer
 * call reads, and the dataTemplate that supplies local models and receives results; because
 * cloudParams is a mutable internal field, tokens written by one call stay in place for later
 * calls on the same instance.
 */
class SyncProcessor(private var appContext: Context, internal var cloudParams: CloudParams, private var dataTemplate: DataTemplate) {

    /**
     * Created on first access, which happens when process reads the portal id.
     */
    private val settingsPrefs by lazy { SettingsPrefs(appContext) }

    /**
     * Every status write and record deletion goes through this helper, keyed by the record's
     * modelId and syncType; the handlers reach it with ?. so their writes are skipped if it is
     * null, while the batch methods apply !! to the list it returns.
     */
    private var syncDataHelper: SyncDataHelper? = SyncDataHelper(appContext)

    /**
     * Database work launched from the network callbacks runs here on IO threads, so a callback
     * returns before its status write or deletion has finished.
     */
    val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Uploads a campaign–contact association for syncCapsule.modelId; the outcome goes to
     * apiCampaignAdapter when one is given and only to the log otherwise.
     */
    private fun associateCampaign(
        syncCapsule: SyncCapsule,
        apiCampaignAdapter: APICampaignContactAssociationAdapter?
    ) {
        // modelId must be non-null here and in every handler, since each one applies !! to it
        // before doing anything else.
        val apiCampaignContactAssociation = dataTemplate.getCampaignAssociation(syncCapsule.modelId!!)

        if (apiCampaignContactAssociation != null) {
            // Status 2001 is written in the background and the Job is kept so that the failure
            // path can wait for it.
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            // A new CloudPerformer is built for every request; the tokens it needs come from
            // cloudParams as set by the token stage in process.
            CloudPerformer(appContext).associateCampaign(
                apiCampaignContactAssociation,
                cloudParams,
                object : APICampaignContactAssociationAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        // Joining happeningJob before writing 2003 fixes the order of the two
                        // status writes: without the join, a slow 2001 write could land after 2003
                        // and become the record's final status.
                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        // The caller's adapter is told as soon as the status write has been
                        // scheduled, not after it finishes.
                        apiCampaignAdapter?.onFailure(errorCode, message)
                        if (apiCampaignAdapter == null) {
                            Log.d(
                                "SyncLog",
                                "associateCampaign upload failed errorcode : $errorCode msg : $message"
                            )
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiCampaignContactAssociationResponse: APICampaignContactAssociationResponse?) {
                        super.onSuccess(apiCampaignContactAssociationResponse)
                        // The response code decides whether the sync record is removed; a null
                        // response or null code leaves the record in the table with the status
                        // written when the call began.
                        coroutineScope.launch {
                            apiCampaignContactAssociationResponse?.code?.let {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        // dataTemplate receives the server id of the association; the response and
                        // its serverId are both asserted non-null here.
                        dataTemplate.onCampaignAssociated(
                            syncCapsule.modelId!!,
                            apiCampaignContactAssociationResponse?.serverId!!
                        )
                        apiCampaignAdapter?.onSuccess(apiCampaignContactAssociationResponse)
                        if (apiCampaignAdapter == null) {
                            Log.d("SyncLog", "associateCampaign success")
                        }
                    }
                })
        } else {
            // With no association stored locally there is nothing to send, so no request is made
            // and only the sync record is removed.
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Same sequence as associateCampaign for a campaign: read it from dataTemplate, send it
     * through CloudPerformer, and on success pass the returned serverId to onCampaignUpserted.
     */
    private fun createOrUpdateCampaign(
        syncCapsule: SyncCapsule,
        apiCampaignAdapter: APICampaignAdapter?
    ) {
        val apiContactCampaign = dataTemplate.getCampaign(syncCapsule.modelId!!)

        if (apiContactCampaign != null) {
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            CloudPerformer(appContext).createOrUpdateCampaign(
                apiContactCampaign,
                cloudParams,
                object : APICampaignAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        apiCampaignAdapter?.onFailure(errorCode, message)
                        if (apiCampaignAdapter == null) {
                            Log.d(
                                "SyncLog",
                                "createOrUpdateCampaign failed errorcode : $errorCode msg : $message"
                            )
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiCampaignResponse: APICampaignResponse?) {
                        super.onSuccess(apiCampaignResponse)
                        coroutineScope.launch {
                            apiCampaignResponse?.code?.let {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        // Links the local campaign to the server id from the response; both the
                        // response and its serverId must be present.
                        dataTemplate.onCampaignUpserted(
                            syncCapsule.modelId!!,
                            apiCampaignResponse?.serverId!!
                        )
                        apiCampaignAdapter?.onSuccess(apiCampaignResponse)
                        if (apiCampaignAdapter == null) {
                            Log.d("SyncLog", "createOrUpdateCampaign success")
                        }
                    }
                })
        } else {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Uploads the contact for modelId; unlike the campaign handlers, a failure also calls
     * dataTemplate.onContactUpsertFailed.
     */
    private fun createOrUpdateContact(syncCapsule: SyncCapsule, apiContactAdapter: APIContactAdapter?) {
        val apiContact = dataTemplate.getContact(syncCapsule.modelId!!)

        if (apiContact != null) {
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            CloudPerformer(appContext).createOrUpdateContact(
                apiContact,
                cloudParams,
                object : APIContactAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        // The local contact is told of the failure immediately, independent of the
                        // coroutine that writes status 2003.
                        dataTemplate.onContactUpsertFailed(syncCapsule.modelId!!)
                        apiContactAdapter?.onFailure(errorCode, message)
                        if (apiContactAdapter == null) {
                            Log.d("SyncLog", "Contact Upload failed errorCode : $errorCode message : $message")
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiContactResponse: APIContactResponse?) {
                        super.onSuccess(apiContactResponse)
                        coroutineScope.launch {
                            apiContactResponse?.code?.let {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        // Only a response that carries a serverId marks the contact upserted; one
                        // without (a non-success code) still reaches the caller's listener.
                        apiContactResponse?.serverId?.let {
                            dataTemplate.onContactUpserted(syncCapsule.modelId!!, it)
                        }
                        apiContactAdapter?.onSuccess(apiContactResponse)
                        if (apiContactAdapter == null) {
                            Log.d("SyncLog", "Contact Uploaded successfully...")
                        }
                    }
                })
        } else {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Sends a note; its success path checks each response field for null before use instead of
     * asserting, so a response lacking notes_server_id or code still reaches apiNotesAdapter.
     */
    private fun createOrUpdateNote(syncCapsule: SyncCapsule, apiNotesAdapter: APINotesAdapter?) {
        val apiContactNote = dataTemplate.getNote(syncCapsule.modelId!!)

        if (apiContactNote != null) {
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            CloudPerformer(appContext).createOrUpdateNote(
                apiContactNote,
                cloudParams,
                object : APINotesAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        apiNotesAdapter?.onFailure(errorCode, message)
                        if (apiNotesAdapter == null) {
                            Log.d(
                                "SyncLog",
                                "createOrUpdateNote failed errorcode : $errorCode msg : $message"
                            )
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiNotesResponse: APINotesResponse?) {
                        super.onSuccess(apiNotesResponse)
                        val modelId = syncCapsule.modelId
                        val noteId: String? = apiNotesResponse?.notes_server_id
                        val noteCode: Int? = apiNotesResponse?.code

                        // For example, a response with code 201 and no notes_server_id removes the
                        // sync record but skips onNoteUpserted.
                        noteCode?.let {
                            coroutineScope.launch {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        if (modelId != null && noteId != null) {
                            dataTemplate.onNoteUpserted(modelId, noteId)
                        }

                        apiNotesAdapter?.onSuccess(apiNotesResponse)

                        if (apiNotesAdapter == null) {
                            Log.d("SyncLog", "createOrUpdateNote success")
                        }
                    }
                })
        } else {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Sends a task; on success the response's tasks_server_id is handed to onTaskUpserted and must
     * be non-null.
     */
    private fun createOrUpdateTask(syncCapsule: SyncCapsule, apiTasksAdapter: APITasksAdapter?) {
        val apiContactTask = dataTemplate.getTask(syncCapsule.modelId!!)

        if (apiContactTask != null) {
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            CloudPerformer(appContext).createOrUpdateTask(
                apiContactTask,
                cloudParams,
                object : APITasksAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        apiTasksAdapter?.onFailure(errorCode, message)
                        if (apiTasksAdapter == null) {
                            Log.d(
                                "SyncLog",
                                "createOrUpdateTask failed errorcode : $errorCode msg : $message"
                            )
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiTasksResponse: APITasksResponse?) {
                        super.onSuccess(apiTasksResponse)
                        coroutineScope.launch {
                            apiTasksResponse?.code?.let {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        // Both the response object and its tasks_server_id are asserted non-null
                        // before dataTemplate is told.
                        dataTemplate.onTaskUpserted(
                            syncCapsule.modelId!!,
                            apiTasksResponse?.tasks_server_id!!
                        )
                        apiTasksAdapter?.onSuccess(apiTasksResponse)
                        if (apiTasksAdapter == null) {
                            Log.d("SyncLog", "createOrUpdateTask failed success")
                        }
                    }
                })
        } else {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Removes a campaign on the server; a campaign missing locally, or one without
     * campaigns_server_id, gets no request and only its sync record is deleted.
     */
    private fun deleteCampaign(syncCapsule: SyncCapsule, apiResponseListener: APIResponseListener?) {
        val apiContactCampaign = dataTemplate.getCampaign(syncCapsule.modelId!!)

        apiContactCampaign?.let {
            val campaignServerId = apiContactCampaign.campaigns_server_id

            // A campaign that has no server id is dropped from the sync queue without contacting
            // the server.
            if (campaignServerId == null) {
                coroutineScope.launch {
                    syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
                }
            } else {
                val happeningJob = coroutineScope.launch {
                    updateHappeningStatus(syncCapsule)
                }

                // The org id is read from the campaign's nested service block and must be present,
                // as must the server id already checked above.
                CloudPerformer(appContext).deleteCampaign(
                    apiContactCampaign.zohocrm!!.org_id!!,
                    apiContactCampaign.campaigns_server_id!!,
                    cloudParams,
                    object : APIResponseListener {
                        override fun onFailure(errorCode: Int, message: String?) {

                            coroutineScope.launch {
                                happeningJob.join()
                                updateFailedStatus(syncCapsule)
                            }
                            apiResponseListener?.onFailure(errorCode, message)
                            if (apiResponseListener == null) {
                                Log.d(
                                    "SyncLog",
                                    "deleteCampaign failed errorcode : $errorCode msg : $message"
                                )
                            }
                        }

                        // Progress is only logged, and only when no caller listener is supplied;
                        // it is never forwarded.
                        override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "deleteCampaign in progress")
                            }
                        }

                        override fun onSuccess(apiResponseCode: APIResponse?) {
                            coroutineScope.launch {
                                apiResponseCode?.code?.let {
                                    deleteSyncRecordBasedOnStatus(it, syncCapsule)
                                }
                            }
                            // onCampaignDeleted runs for every success callback whatever the
                            // response code, while the sync record is deleted only for the
                            // accepted codes.
                            dataTemplate.onCampaignDeleted(syncCapsule.modelId!!)
                            apiResponseListener?.onSuccess(apiResponseCode)
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "deleteCampaign success")
                            }
                        }
                    })
            }
        } ?: run {
            // Covers the case where getCampaign returned null, clearing the sync record with no
            // request.
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Note counterpart of deleteCampaign: the same checks on the local note and its
     * notes_server_id, the same status handling, and onNoteDeleted called on success.
     */
    private fun deleteNote(syncCapsule: SyncCapsule, apiResponseListener: APIResponseListener?) {
        val apiContactNote = dataTemplate.getNote(syncCapsule.modelId!!)

        apiContactNote?.let {
            val noteServerId = apiContactNote.notes_server_id

            // A note that never got a server id is dropped from the sync queue without a request.
            if (noteServerId == null) {
                coroutineScope.launch {
                    syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
                }
            } else {
                val happeningJob = coroutineScope.launch {
                    updateHappeningStatus(syncCapsule)
                }

                CloudPerformer(appContext).deleteNote(
                    apiContactNote.zohocrm!!.org_id!!,
                    apiContactNote.notes_server_id!!,
                    cloudParams,
                    object : APIResponseListener {
                        override fun onFailure(errorCode: Int, message: String?) {

                            coroutineScope.launch {
                                happeningJob.join()
                                updateFailedStatus(syncCapsule)
                            }
                            apiResponseListener?.onFailure(errorCode, message)
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "Delete note failed errorcode : $errorCode msg : $message")
                            }
                        }

                        override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "Delete note in progress")
                            }
                        }

                        override fun onSuccess(apiResponseCode: APIResponse?) {
                            coroutineScope.launch {
                                apiResponseCode?.code?.let {
                                    deleteSyncRecordBasedOnStatus(it, syncCapsule)
                                }
                            }
                            dataTemplate.onNoteDeleted(syncCapsule.modelId!!)
                            apiResponseListener?.onSuccess(apiResponseCode)
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "Delete note success")
                            }
                        }
                    })
            }
        } ?: run {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Asks the server to remove the photo of the contact identified by modelId, using the
     * contact's org id and serverId plus the email from dataTemplate; unlike the other handlers it
     * neither informs dataTemplate of the result nor logs when no listener is given.
     */
    private fun deletePhotoFromCRM(
        syncCapsule: SyncCapsule,
        apiResponseListener: APIResponseListener?
    ) {
        val apiContactEntity = dataTemplate.getContact(syncCapsule.modelId!!)
        // The email is read before the null check, so it is fetched even when the contact is
        // missing.
        val email = dataTemplate.getEmail()
        if (apiContactEntity == null) {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        } else {
            // The string passed is "false" when the contact's type equals "crmlead" and "true" for
            // any other type, including when servicesInfo or its type is null.
            val isLead =
                if (apiContactEntity.servicesInfo?.zohocrm?.type == "crmlead") "false" else "true"
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }

            // The org id, the contact's serverId and the nested service fields are all asserted
            // non-null.
            CloudPerformer(appContext).deletePhotoFromCRM(
                apiContactEntity.servicesInfo!!.zohocrm!!.org_id!!,
                apiContactEntity.serverId!!,
                email,
                isLead,
                cloudParams,
                object : APIResponseListener {
                    override fun onFailure(errorCode: Int, message: String?) {

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        apiResponseListener?.onFailure(errorCode, message)
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                    }

                    // As elsewhere, only an accepted response code removes the sync record; no
                    // local model is updated.
                    override fun onSuccess(apiResponseCode: APIResponse?) {
                        coroutineScope.launch {
                            apiResponseCode?.code?.let {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        apiResponseListener?.onSuccess(apiResponseCode)

                    }
                })

        }
    }

    /**
     * Deletes the sync record only for status 200, 201 or 1026; any other value, including null,
     * keeps it. For example, a status of 500 leaves the record in the table carrying the 2001
     * written when its call began. The deletion runs on the calling thread, which is why every
     * callback launches this method on coroutineScope.
     */
    internal fun deleteSyncRecordBasedOnStatus(status: Int?, syncCapsule: SyncCapsule){
        if (status == 200 || status == 201 || status == 1026) {
            syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
        }
    }

    /**
     * Task counterpart of deleteCampaign: the same checks on the local task and its
     * tasks_server_id, with onTaskDeleted called on success.
     */
    private fun deleteTask(syncCapsule: SyncCapsule, apiResponseListener: APIResponseListener?) {
        val apiContactTask = dataTemplate.getTask(syncCapsule.modelId!!)

        apiContactTask?.let {
            val taskServerId = apiContactTask.tasks_server_id

            // A task that has no server id is only removed from the sync queue.
            if (taskServerId == null) {
                coroutineScope.launch {
                    syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
                }
            } else {
                val happeningJob = coroutineScope.launch {
                    updateHappeningStatus(syncCapsule)
                }

                CloudPerformer(appContext).deleteTask(
                    apiContactTask.zohocrm!!.org_id!!,
                    apiContactTask.tasks_server_id!!,
                    cloudParams,
                    object : APIResponseListener {
                        override fun onFailure(errorCode: Int, message: String?) {

                            coroutineScope.launch {
                                happeningJob.join()
                                updateFailedStatus(syncCapsule)
                            }
                            apiResponseListener?.onFailure(errorCode, message)
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "Delete Task failed errorcode : $errorCode msg : $message")
                            }
                        }

                        override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "Delete Task in progress")
                            }
                        }

                        override fun onSuccess(apiResponseCode: APIResponse?) {
                            coroutineScope.launch {
                                apiResponseCode?.code?.let {
                                    deleteSyncRecordBasedOnStatus(it, syncCapsule)
                                }
                            }
                            dataTemplate.onTaskDeleted(syncCapsule.modelId!!)
                            apiResponseListener?.onSuccess(apiResponseCode)
                            if (apiResponseListener == null) {
                                Log.d("SyncLog", "Delete Task success")
                            }
                        }
                    })
            }
        } ?: run {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Fetches a token for the given portal, stores it in cloudParams.clientPortalOauthToken and
     * then signals tokenCallback. For the three token errors listed below, control passes to
     * SyncAccountUtils.checkAndLogoutUserCrmPlatform with a listener holding this processor and
     * tokenCallback, so the callback is reached through that listener rather than here.
     */
    private fun getCrmPlatformToken(crmPortalId: String,tokenCallback: TokenCallback){
        IAMClientSDK.getInstance(appContext).getToken(crmPortalId,object : IAMTokenCallback{
            override fun onTokenFetchComplete(token: IAMToken?) {
                // The token object and its value are asserted non-null, so onSuccess only follows
                // a stored token.
                cloudParams.clientPortalOauthToken = token?.token!!
                tokenCallback.onSuccess()
            }

            override fun onTokenFetchFailed(error: IAMErrorCodes?) {
                // Only invalid_code, INVALID_OAUTHTOKEN and invalid_authtoken lead to the logout
                // check.
                if(error==IAMErrorCodes.invalid_code || error==IAMErrorCodes.INVALID_OAUTHTOKEN || error==IAMErrorCodes.invalid_authtoken ){
                    val syncAccountUtils = SyncAccountUtils()
                    syncAccountUtils.checkAndLogoutUserCrmPlatform(appContext, GetCrmPlatformTokenFetchFailedListener(this@SyncProcessor, tokenCallback))
                }
                else{
                    // Any other error reports failure to the caller at once without the logout
                    // check.
                    tokenCallback.onFailure()
                }
            }

            override fun onTokenFetchInitiated() {

            }

        })
    }


    /**
     * Fetches the signed-in user's OAuth token into cloudParams.oauthToken and a header token into
     * cloudParams.mdmToken, then calls tokenCallback.onSuccess. Four error codes, the three used
     * by getCrmPlatformToken plus inactive_refreshtoken, go to checkAndLogoutUser with a listener
     * wrapping this processor and tokenCallback; other errors call onFailure directly.
     */
    private fun getToken(tokenCallback: TokenCallback) {
        IAMOAuth2SDK.getInstance(appContext).getToken(object : com.zoho.accounts.zohoaccounts.IAMTokenCallback() {
            override fun onTokenFetchComplete(iamToken: com.zoho.accounts.zohoaccounts.IAMToken?) {
                cloudParams.oauthToken = iamToken?.token!!
                // Read from the token's required headers under "X-MDM-Token"; when the map or the
                // key is absent the field is set to an empty string instead of null.
                cloudParams.mdmToken = iamToken?.requiredHeaderTokens?.get("X-MDM-Token") ?: ""
                tokenCallback.onSuccess()
            }

            override fun onTokenFetchFailed(iamErrorCodes: com.zoho.accounts.zohoaccounts.IAMErrorCodes) {
                // Every fetch error is logged before the code decides how to handle it.
                Log.e("CardScanSDK", "$iamErrorCodes")
                if (iamErrorCodes == com.zoho.accounts.zohoaccounts.IAMErrorCodes.invalid_code || iamErrorCodes == com.zoho.accounts.zohoaccounts.IAMErrorCodes.INVALID_OAUTHTOKEN || iamErrorCodes == com.zoho.accounts.zohoaccounts.IAMErrorCodes.invalid_authtoken || iamErrorCodes == com.zoho.accounts.zohoaccounts.IAMErrorCodes.inactive_refreshtoken) {
                    val syncAccountUtils = SyncAccountUtils()
                    syncAccountUtils.checkAndLogoutUser(appContext, GetTokenFetchFailedListener(this@SyncProcessor, tokenCallback))
                } else {
                    tokenCallback.onFailure()
                }
            }
            override fun onTokenFetchInitiated() {
            }
        })
    }


    /**
     * Routes a record to its handler by syncType. The listener is cast to the adapter type that
     * handler expects, so a non-null listener must implement that type or the cast throws
     * ClassCastException; null passes every cast and makes the handlers log instead.
     */
    private fun processSyncCapsule(
        syncCapsule: SyncCapsule,
        cloudCallListener: CloudCallListener?
    ) {
        Log.i("CardScanSDK", "Processing Request:" + syncCapsule.syncType)
        // There is no else branch: a null syncType, or one outside 1000 to 1011, matches nothing,
        // so no request is made and the record's status stays as it was.
        when (syncCapsule.syncType) {
            // Create / Update
            1003 ->
                createOrUpdateCampaign(syncCapsule, cloudCallListener as APICampaignAdapter?)
            1001 ->
                createOrUpdateNote(syncCapsule, cloudCallListener as APINotesAdapter?)
            1000 ->
                createOrUpdateContact(syncCapsule, cloudCallListener as APIContactAdapter?)
            1002 ->
                createOrUpdateTask(syncCapsule, cloudCallListener as APITasksAdapter?)

            // Associate
            1004 ->
                associateCampaign(syncCapsule, cloudCallListener as APICampaignContactAssociationAdapter?)

            // Delete
            1005 ->
                deletePhotoFromCRM(syncCapsule, cloudCallListener as APIResponseListener?)
            1007 ->
                deleteNote(syncCapsule, cloudCallListener as APIResponseListener?)
            1008 ->
                deleteTask(syncCapsule, cloudCallListener as APIResponseListener?)
            1006 ->
                deleteCampaign(syncCapsule, cloudCallListener as APIResponseListener?)

            // Upload photos
            1009 ->
                uploadFrontCard(syncCapsule, cloudCallListener as APIContactResourceAdapter?)
            1010 ->
                uploadBackCard(syncCapsule, cloudCallListener as APIContactResourceAdapter?)
            1011 ->
                uploadPhoto(syncCapsule, cloudCallListener as APIContactResourceAdapter?)
        }
    }

    /**
     * Writes status 2003 for the record keyed by modelId and syncType; the callbacks here run it
     * only after joining the Job that wrote 2001.
     */
    internal fun updateFailedStatus(syncCapsule: SyncCapsule) {
        syncDataHelper?.updateStatus(
            2003,
            syncCapsule.modelId!!,
            syncCapsule.syncType!!
        )
        Log.i("CardScanSDK", "Updated ${syncCapsule.modelId} for ${syncCapsule.syncType}")
    }

    /**
     * Writes status 2001 when a request starts; every handler launches it in a coroutine whose Job
     * its failure path joins.
     */
    private fun updateHappeningStatus(syncCapsule: SyncCapsule) {
        syncDataHelper?.updateStatus(
            2001,
            syncCapsule.modelId!!,
            syncCapsule.syncType!!
        )
        Log.i("CardScanSDK", "Hap Updated ${syncCapsule.modelId} for ${syncCapsule.syncType}")
    }

    /**
     * Uploads the stored back-card image through createContactResource; on success
     * onBackCardUploaded receives the response's servicesList, which must be non-null.
     */
    private fun uploadBackCard(syncCapsule: SyncCapsule, apiContactResourceAdapter: APIContactResourceAdapter?) {
        val apiContactResource = dataTemplate.getBackCard(syncCapsule.modelId!!)
        if (apiContactResource != null) {
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            // The file name, path, MIME type and service info are each asserted non-null before
            // the request is built.
            CloudPerformer(appContext).createContactResource(
                apiContactResource!!.fileName!!,
                apiContactResource!!.filePath!!,
                apiContactResource!!.mimeType!!,
                apiContactResource!!.apiContactServiceInfo!!,
                cloudParams,
                object : APIContactResourceAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        apiContactResourceAdapter?.onFailure(errorCode, message)
                        if (apiContactResourceAdapter == null) {
                            Log.d(
                                "SyncLog",
                                "Back card image upload failed errorcode : $errorCode msg : $message"
                            )
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiContactServicesResponse: APIContactResourceResponse?) {
                        super.onSuccess(apiContactServicesResponse)
                        coroutineScope.launch {
                            apiContactServicesResponse?.code?.let {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        // The response and its servicesList are asserted non-null, even when the
                        // code was not one that deletes the sync record.
                        dataTemplate.onBackCardUploaded(
                            syncCapsule.modelId!!,
                            apiContactServicesResponse!!.servicesList!!
                        )
                        apiContactResourceAdapter?.onSuccess(apiContactServicesResponse)
                        if (apiContactResourceAdapter == null){
                            Log.d("SyncLog", "Back card upload success")
                        }
                    }
                })
        } else {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Same upload as uploadBackCard for the front card, except that its success path checks
     * modelId and servicesList for null and skips onFrontCardUploaded instead of asserting.
     */
    private fun uploadFrontCard(syncCapsule: SyncCapsule, apiContactResourceAdapter: APIContactResourceAdapter?) {
        val apiContactResource = dataTemplate.getFrontCard(syncCapsule.modelId!!)

        if (apiContactResource != null) {
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            CloudPerformer(appContext).createContactResource(
                apiContactResource!!.fileName!!,
                apiContactResource!!.filePath!!,
                apiContactResource!!.mimeType!!,
                apiContactResource!!.apiContactServiceInfo!!,
                cloudParams,
                object : APIContactResourceAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        apiContactResourceAdapter?.onFailure(errorCode, message)
                        if (apiContactResourceAdapter == null) {
                            Log.d(
                                "SyncLog",
                                "Front card image upload failed errorcode : $errorCode msg : $message"
                            )
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiContactServicesResponse: APIContactResourceResponse?) {
                        super.onSuccess(apiContactServicesResponse)
                        val modelId = syncCapsule.modelId
                        val noteCode: Int? = apiContactServicesResponse?.code
                        val servicesList: List<String>? = apiContactServicesResponse?.servicesList

                        noteCode?.let {
                            coroutineScope.launch {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        // For example, a response with code 200 and a null servicesList still
                        // deletes the sync record and still reaches apiContactResourceAdapter, but
                        // onFrontCardUploaded is not called.
                        if (modelId != null && servicesList != null) {
                            dataTemplate.onFrontCardUploaded(modelId, servicesList)
                        }

                        apiContactResourceAdapter?.onSuccess(apiContactServicesResponse)

                        if (apiContactResourceAdapter == null) {
                            Log.d("SyncLog", "Front card upload success")
                        }
                    }
                })
        } else {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        }
    }

    /**
     * Uploads the contact photo the same way as uploadBackCard and reports the response's
     * servicesList to onPhotoUploaded; here the missing-photo case is tested first.
     */
    private fun uploadPhoto(syncCapsule: SyncCapsule, apiContactResourceAdapter: APIContactResourceAdapter?) {
        val apiContactResource = dataTemplate.getPhoto(syncCapsule.modelId!!)

        if (apiContactResource == null) {
            coroutineScope.launch {
                syncDataHelper?.deleteSyncRecord(syncCapsule.modelId!!, syncCapsule.syncType!!)
            }
        } else {
            val happeningJob = coroutineScope.launch {
                updateHappeningStatus(syncCapsule)
            }
            CloudPerformer(appContext).createContactResource(
                apiContactResource!!.fileName!!,
                apiContactResource!!.filePath!!,
                apiContactResource!!.mimeType!!,
                apiContactResource!!.apiContactServiceInfo!!,
                cloudParams,
                object : APIContactResourceAdapter {
                    override fun onFailure(errorCode: Int, message: String?) {
                        super.onFailure(errorCode, message)

                        coroutineScope.launch {
                            happeningJob.join()
                            updateFailedStatus(syncCapsule)
                        }
                        apiContactResourceAdapter?.onFailure(errorCode, message)
                        if (apiContactResourceAdapter == null) {
                            Log.d(
                                "SyncLog",
                                "Contact image upload failed errorcode : $errorCode msg : $message"
                            )
                        }
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, isDone: Boolean) {
                        super.onProgress(bytesWritten, totalSize, isDone)
                    }

                    override fun onSuccess(apiContactServicesResponse: APIContactResourceResponse?) {
                        super.onSuccess(apiContactServicesResponse)
                        coroutineScope.launch {
                            apiContactServicesResponse?.code?.let {
                                deleteSyncRecordBasedOnStatus(it, syncCapsule)
                            }
                        }
                        dataTemplate.onPhotoUploaded(
                            syncCapsule.modelId!!,
                            apiContactServicesResponse!!.servicesList!!
                        )
                        apiContactResourceAdapter?.onSuccess(apiContactServicesResponse)
                        if (apiContactResourceAdapter == null) {
                            Log.d("SyncLog", "Contact image upload success")
                        }
                    }
                })
        }
    }

    /**
     * Second token stage: when a user is signed in, the OAuth token is refreshed and the record is
     * processed only after a successful fetch; with no signed-in user the record is processed
     * straight away with whatever tokens cloudParams already holds.
     */
    fun proceedWithNormalFlow(syncCapsule:SyncCapsule, cloudCallListener: CloudCallListener?){
        if (IAMOAuth2SDK.getInstance(appContext).isUserSignedIn) {
            getToken(object : TokenCallback{
                override fun onSuccess() {
                    processSyncCapsule(syncCapsule, cloudCallListener)
                }

                override fun onFailure() {
                    // Only a contact record (syncType 1000) informs dataTemplate of the failure
                    // here; no status is written, so the sync record keeps its current state.
                    if (syncCapsule.syncType == 1000) dataTemplate.onContactUpsertFailed(syncCapsule.modelId!!)
                    // The caller's listener, if any, receives error code 7006 with a fixed
                    // message; with no listener nothing is logged here.
                    cloudCallListener?.onFailure(7006, "token fetch failed")
                }
            })
        } else {
            // Without a signed-in user no token is requested, so the request relies on the tokens
            // already in cloudParams.
            processSyncCapsule(syncCapsule, cloudCallListener)
        }
    }

    /**
     * Fetch OAuth token if needed and process data
     */
    fun process(syncCapsule: SyncCapsule, cloudCallListener: CloudCallListener?) {
        // Use the portal id stored in the scanner settings
        val crmPortalId = settingsPrefs.getPortalIdForCRMPlatform()
        // The portal token is tried only when the stored portal id is non-blank and its user is
        // signed in; otherwise the flow goes straight to proceedWithNormalFlow.
        if (!crmPortalId.isNullOrBlank() && IAMClientSDK.getInstance(appContext).isPortalUserSignedIn(crmPortalId)) {
            // Success and failure of the portal fetch both continue to proceedWithNormalFlow, so a
            // failed fetch only leaves clientPortalOauthToken as it was.
            getCrmPlatformToken(crmPortalId.toString(), object: TokenCallback{
                override fun onSuccess() {
                    proceedWithNormalFlow(syncCapsule, cloudCallListener)
                }

                override fun onFailure() {
                    proceedWithNormalFlow(syncCapsule, cloudCallListener)
                }
            })
        }
        else{
            proceedWithNormalFlow(syncCapsule, cloudCallListener)
        }
    }


    companion object

    /**
     * Processes every pending sync record that is not in an error state.
     */
    fun processNonErrorPendingSyncs() {
        // The records are read on the IO scope, then a child coroutine on Dispatchers.Main calls
        // process for each in list order with a null listener, so every handler logs its own
        // result.
        coroutineScope.launch {
            // Requires syncDataHelper and the list it returns to be non-null.
            syncDataHelper?.getNonErrorSyncCapsules()!!.let {
                // Switching to Main means each process call, and any token request it starts,
                // begins on the main thread.
                launch(Dispatchers.Main) {
                    it.forEach { syncCapsule -> process(syncCapsule, null) }
                }
            }
        }
    }

    /**
     * Processes every pending sync record.
     */
    fun processPendingSyncs() {
        // Same as processNonErrorPendingSyncs, but the records come from getAllSyncCapsules
        // instead of getNonErrorSyncCapsules.
        coroutineScope.launch {
            syncDataHelper?.getAllSyncCapsules()!!.let {
                launch(Dispatchers.Main) {
                    it.forEach { syncCapsule -> process(syncCapsule, null) }
                }
            }
        }
    }
}
