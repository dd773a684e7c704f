/*
 * Builds and sends asynchronous cloud API requests for contacts, notes, tasks, campaigns,
 * attachments, logins, lookups, templates and mail. Most public methods first check their required
 * arguments, and if one is missing they report code 7007 with "Missing Params" to the listener and
 * make no network call. Otherwise they fill a model (APICallModel, APICRMMail or a passed-in API
 * object) and turn it into JSON with Gson. They then ask the shared RestClient for a service
 * instance built from the CloudParams and the listener, and enqueue the returned call with a
 * callback that wraps that listener. Every method returns Unit, so results reach the caller only
 * through the listener. A few methods choose between a plain endpoint and an "Opts" endpoint
 * depending on whether CloudParams carries an OAuth token.
 */
package com.zoho.cardscanner.sync.api

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.zoho.cardscanner.sync.api.adapters.APICampaignAdapter
import com.zoho.cardscanner.sync.api.callbacks.APIAccountsCallback
import com.zoho.cardscanner.sync.api.callbacks.APIBusinessCardDetailsCallback
import com.zoho.cardscanner.sync.api.callbacks.APILoginCallback
import com.zoho.cardscanner.sync.api.callbacks.APILookupRecordsCallback
import com.zoho.cardscanner.sync.api.callbacks.APIOrganizationCallback
import com.zoho.cardscanner.sync.api.callbacks.APIResponseCallback
import com.zoho.cardscanner.sync.api.callbacks.AssociateCampaignCallback
import com.zoho.cardscanner.sync.api.callbacks.CreateContactResourceCallback
import com.zoho.cardscanner.sync.api.callbacks.CreateOrUpdateCampaignCallback
import com.zoho.cardscanner.sync.api.callbacks.CreateOrUpdateContactCallback
import com.zoho.cardscanner.sync.api.callbacks.CreateOrUpdateNotesCallback
import com.zoho.cardscanner.sync.api.callbacks.CreateOrUpdateTasksCallback
import com.zoho.cardscanner.sync.api.callbacks.CrmUsersCallback
import com.zoho.cardscanner.sync.api.callbacks.CustomFieldCallback
import com.zoho.cardscanner.sync.api.callbacks.FromAddressCallback
import com.zoho.cardscanner.sync.api.callbacks.GetPortalDataCallback
import com.zoho.cardscanner.sync.api.callbacks.TemplateCallback
import com.zoho.cardscanner.sync.api.callbacks.TwitterImageCallback
import com.zoho.cardscanner.sync.api.listeners.APIAccountsListener
import com.zoho.cardscanner.sync.api.listeners.APIBusinessCardDetailsListener
import com.zoho.cardscanner.sync.api.listeners.APICampaignContactAssociationListener
import com.zoho.cardscanner.sync.api.listeners.APICampaignListener
import com.zoho.cardscanner.sync.api.listeners.APIContactListener
import com.zoho.cardscanner.sync.api.listeners.APIContactResourceListener
import com.zoho.cardscanner.sync.api.listeners.APICrmPlatformPortalListener
import com.zoho.cardscanner.sync.api.listeners.APICrmUsersListener
import com.zoho.cardscanner.sync.api.listeners.APICustomFieldListener
import com.zoho.cardscanner.sync.api.listeners.APILoginResponseListener
import com.zoho.cardscanner.sync.api.listeners.APILookupRecordsListener
import com.zoho.cardscanner.sync.api.listeners.APINotesListener
import com.zoho.cardscanner.sync.api.listeners.APIOrganizationResponseListener
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener
import com.zoho.cardscanner.sync.api.listeners.APITasksListener
import com.zoho.cardscanner.sync.api.listeners.APITemplateListener
import com.zoho.cardscanner.sync.api.listeners.FromAddressListener
import com.zoho.cardscanner.sync.api.listeners.TwitterProfileDownloadListener
import com.zoho.cardscanner.sync.api.models.APICRMMail
import com.zoho.cardscanner.sync.api.models.APICallModel
import com.zoho.cardscanner.sync.api.models.APIContact
import com.zoho.cardscanner.sync.api.models.APIContactCampaign
import com.zoho.cardscanner.sync.api.models.APIContactCampaignAssociation
import com.zoho.cardscanner.sync.api.models.APIContactNote
import com.zoho.cardscanner.sync.api.models.APIContactServiceInfo
import com.zoho.cardscanner.sync.api.models.APIContactTask
import com.zoho.cardscanner.sync.api.models.CloudParams

import java.io.File
import java.util.regex.Pattern

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no per-request state in fields, so one instance can serve any number of requests. The
 * exception to watch is getCRMPlatformUserInfo, which changes the CloudParams object the caller
 * passes in.
 */
class CloudPerformer(context: Context) {

    /**
     * Created once from the constructor's Context and used by every request. cloudInstance also
     * receives the listener. When it yields null, the ?. chains below stop early and this class
     * enqueues nothing.
     */
    private var restClient = RestClient(context)

    /**
     * Returns true only when the whole key is exactly one character other than an ASCII letter,
     * digit or space. This is because matches() must consume the entire input against a
     * single-character class. It is only called with one-character substrings, so it works as a
     * per-character test. Empty input returns false.
     */
    private fun containsSpecialCharacter(key: String): Boolean {
        if (!TextUtils.isEmpty(key)) {
            val pattern = Pattern.compile("[^A-Za-z0-9 ]")
            val matcher = pattern.matcher(key)
            return matcher.matches()
        }
        return false
    }

    /**
     * Replaces every character other than ASCII letters, digits, dot and hyphen with an
     * underscore, then trims trailing characters that are not letters, digits or space. Example:
     * "my card (1).jpg" becomes "my_card__1_.jpg" and keeps its ending. "scan v2.." becomes
     * "scan_v2" once the two dots are stripped. A name made only of symbols, such as "!!", ends as
     * the empty string.
     */
    private fun getValidFileName(key: String): String {
        // Shadows the parameter so the sanitised value can be reassigned before trimming.
        var key = key
        if (!TextUtils.isEmpty(key)) {
            val pattern = Pattern.compile("[^a-zA-Z0-9.-]")
            key = pattern.matcher(key).replaceAll("_")
        }
        return removeSpecialCharactersAtEnd(key)
    }

    /**
     * Removes one trailing character per recursive call while that character is not a letter,
     * digit or space. It stops when the last character qualifies or the string is empty. Dots,
     * hyphens and underscores at the end are all stripped, and recursion depth equals the number
     * of such trailing characters.
     */
    private fun removeSpecialCharactersAtEnd(key: String): String {
        if (key.isNotEmpty() && containsSpecialCharacter(
                key.substring(
                    key.length - 1,
                    key.length
                )
            )
        ) {
            return removeSpecialCharactersAtEnd(key.substring(0, key.length - 1))
        } else {
            return key
        }
    }

    /**
     * Requires a non-null, non-empty serverId on the association. The whole association object is
     * serialised as the request body, and the outcome is delivered through
     * AssociateCampaignCallback.
     */
    fun associateCampaign(
        contactCampaignAssociation: APIContactCampaignAssociation,
        cloudParams: CloudParams,
        apiCampaignContactAssociationListener: APICampaignContactAssociationListener
    ) {
        if (contactCampaignAssociation.serverId.isNullOrEmpty()) {
            apiCampaignContactAssociationListener.onFailure(
                7007,
                "Missing Params"
            )
        } else {
            val associateCampaign = restClient.cloudInstance(
                cloudParams,
                apiCampaignContactAssociationListener
            )?.associateCampaign(Gson().toJson(contactCampaignAssociation))
            associateCampaign?.enqueue(
                AssociateCampaignCallback(
                    apiCampaignContactAssociationListener
                )
            )
        }
    }

    /**
     * Uploads a local file as a multipart request with two parts: the Gson JSON of serviceInfo
     * under "JSONString", and the file contents under the attachment part. Only the three strings
     * are checked for emptiness. Whether a file exists at attachmentPath is not checked here.
     */
    fun createContactResource(
        attachmentName: String, attachmentPath: String, contentType: String,
        serviceInfo: APIContactServiceInfo, cloudParams: CloudParams,
        apiContactResourceListener: APIContactResourceListener
    ) {
        if (attachmentName.isEmpty() || attachmentPath.isEmpty() || contentType.isEmpty()) {
            apiContactResourceListener?.onFailure(
                7007,
                "Missing Params"
            )
        } else {
            val resourceObject =
                RequestBody.create(contentType.toMediaTypeOrNull(), File(attachmentPath))
            val pathObject =
                RequestBody.create("text/json".toMediaTypeOrNull(), Gson().toJson(serviceInfo))
            val requestHashMap: HashMap<String, RequestBody> = hashMapOf()
            requestHashMap["JSONString"] = pathObject
            // The part name carries the filename into the Content-Disposition header
            requestHashMap["attachment\"; filename=\"" + getValidFileName(attachmentName)] =
                resourceObject
            // && binds tighter than ||, so the "Opts" endpoint is used when the OAuth token is
            // empty, or when a token is present and the services list contains the literal checked
            // here. Only a non-empty token with a services list lacking that literal reaches
            // createResource. Example: token "abc" with services ["x"] takes the else branch. The
            // left operand is evaluated first, so the !! makes a null services list throw even
            // when the token is empty.
            if (serviceInfo?.services?.contains("baihuicrm")!! && cloudParams.oauthToken.isNotEmpty() || cloudParams.oauthToken.isEmpty()) {
                val createResourceOpts = restClient.cloudInstance(
                    cloudParams,
                    apiContactResourceListener
                )?.createResourceOpts(requestHashMap)
                createResourceOpts?.enqueue(
                    CreateContactResourceCallback(
                        apiContactResourceListener
                    )
                )
            } else {
                val createResource = restClient.cloudInstance(
                    cloudParams,
                    apiContactResourceListener
                )?.createResource(requestHashMap)
                createResource?.enqueue(
                    CreateContactResourceCallback(
                        apiContactResourceListener
                    )
                )
            }
        }
    }

    /**
     * Has no argument check, unlike notes and tasks. The campaign is serialised and sent as it is,
     * and the response goes through CreateOrUpdateCampaignCallback.
     */
    fun createOrUpdateCampaign(
        contactCampaign: APIContactCampaign,
        cloudParams: CloudParams,
        apiCampaignListener: APICampaignListener
    ) {
        val createOrUpdateCampaign = restClient.cloudInstance(cloudParams, apiCampaignListener)
            ?.createOrUpdateCampaign(Gson().toJson(contactCampaign))
        createOrUpdateCampaign?.enqueue(CreateOrUpdateCampaignCallback(apiCampaignListener))
    }

    fun createOrUpdateContact(
        contact: APIContact, cloudParams: CloudParams,
        apiContactListener: APIContactListener
    ) {
        // Uses the same routing rule as createContactResource, applied to contact.services. An
        // empty token, or a token plus the literal in services, selects createOrUpdateContactOpts.
        // The !! throws when services is null, before the token is ever looked at.
        if (contact?.services?.contains("baihuicrm")!! && cloudParams.oauthToken.isNotEmpty() || cloudParams.oauthToken.isEmpty()) {
            val createOrUpdateContactOpts = restClient.cloudInstance(
                cloudParams,
                apiContactListener
            )?.createOrUpdateContactOpts(Gson().toJson(contact))
            createOrUpdateContactOpts?.enqueue(
                CreateOrUpdateContactCallback(
                    apiContactListener
                )
            )
        } else {
            val createOrUpdateContact = restClient.cloudInstance(
                cloudParams,
                apiContactListener
            )?.createOrUpdateContact(Gson().toJson(contact))
            createOrUpdateContact?.enqueue(CreateOrUpdateContactCallback(apiContactListener))
        }
    }

    /**
     * serverId must be present. Without it the listener gets 7007 and nothing is sent, so callers
     * need to assign serverId before syncing a note.
     */
    fun createOrUpdateNote(
        contactNote: APIContactNote,
        cloudParams: CloudParams, apiNotesListener: APINotesListener
    ) {
        if (contactNote.serverId.isNullOrEmpty()) {
            apiNotesListener?.onFailure(7007, "Missing Params")
        } else {
            val createOrUpdateNote = restClient.cloudInstance(cloudParams, apiNotesListener)
                ?.createOrUpdateNote(Gson().toJson(contactNote))
            createOrUpdateNote?.enqueue(CreateOrUpdateNotesCallback(apiNotesListener))
        }
    }

    /**
     * Follows the same rule as createOrUpdateNote: a null or empty serverId on the task reports
     * 7007 and sends nothing.
     */
    fun createOrUpdateTask(
        contactTask: APIContactTask, cloudParams: CloudParams,
        apiTasksListener: APITasksListener
    ) {
        if (contactTask.serverId.isNullOrEmpty()) {
            apiTasksListener?.onFailure(7007, "Missing Params")
        } else {
            val createOrUpdateTask = restClient.cloudInstance(cloudParams, apiTasksListener)
                ?.createOrUpdateTask(Gson().toJson(contactTask))
            createOrUpdateTask?.enqueue(CreateOrUpdateTasksCallback(apiTasksListener))
        }
    }

    /**
     * Only cloudId is validated. campaignId goes into the request unchecked, so zero or negative
     * values are sent to the server as they are.
     */
    fun deleteCampaign(
        campaignId: Long, cloudId: String, cloudParams: CloudParams,
        apiResponseListener: APIResponseListener?
    ) {
        if (cloudId.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val deleteCampaign = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.deleteCampaign(campaignId, cloudId)
            deleteCampaign?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * Only noteId is checked. orgId and noteId are passed to the endpoint directly, with no JSON
     * body.
     */
    fun deleteNote(
        orgId: Long, noteId: String, cloudParams: CloudParams,
        apiResponseListener: APIResponseListener?
    ) {
        if (noteId.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val deleteNote = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.deleteNote(orgId, noteId)
            deleteNote?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * Requires contactId and emailId. contactInfo is handed to setContact without any check. The
     * body is an APICallModel carrying a fixed service string, the contact id, email, contact info
     * and org id.
     */
    fun deletePhotoFromCRM(
        crmOrgId: Long,
        contactId: String,
        emailId: String,
        contactInfo: String,
        cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        if (contactId.isNullOrEmpty() || emailId.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val params = APICallModel()
            params.service = "ZohoCRM"
            params.syncContactId = contactId
            params.emailId = emailId
            params.setContact(contactInfo)
            params.org_id = crmOrgId
            val deletePhoto = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.deletePhoto(Gson().toJson(params))
            deletePhoto?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * Mirrors deleteNote: an empty taskId reports 7007, and orgId is forwarded without any check.
     */
    fun deleteTask(
        orgId: Long, taskId: String, cloudParams: CloudParams,
        apiResponseListener: APIResponseListener?
    ) {
        if (taskId.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val deleteTask = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.deleteTask(orgId, taskId)
            deleteTask?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * page and perPage go to the service without any range check. The response is parsed by
     * APIAccountsCallback.
     */
    fun getAccountsForCRM(
        page: Int, perPage: Int, cloudParams: CloudParams,
        apiAccountsListener: APIAccountsListener
    ) {
        val accountsForCRM = restClient.cloudInstance(cloudParams, apiAccountsListener)
            ?.getAccountsForCRM(page, perPage)
        accountsForCRM?.enqueue(APIAccountsCallback(apiAccountsListener))
    }

    /**
     * Sends only a fixed service string and authtoken. Compare getUserInfo, which sets the
     * differently named authToken property and no service.
     */
    fun getBaiHuiUserInfo(
        authToken: String, cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        if (authToken.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val params = APICallModel()
            params.service = "baihui"
            params.authtoken = authToken
            val userInfo = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.getUserInfo(Gson().toJson(params))
            userInfo?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * The caller builds both multipart pieces. This method only forwards them, with no validation
     * and no Gson step.
     */
    fun getBusinessCardDetails(
        image: MultipartBody.Part,
        json: RequestBody,
        cloudParams: CloudParams,
        apiBusinessCardDetailsListener: APIBusinessCardDetailsListener
    ) {
        val businessCardDetails = restClient.cloudInstance(cloudParams, apiBusinessCardDetailsListener)
            ?.getBusinessCardDetails(image, json)
        businessCardDetails?.enqueue(APIBusinessCardDetailsCallback(apiBusinessCardDetailsListener))
    }

    /**
     * Only authToken is required. domainName and accountsURL are used even when empty, and an
     * empty accountsURL produces the "com" fallback.
     */
    fun getCRMPlatformUserInfo(
        authToken: String,
        domainName: String,
        accountsURL: String,
        cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        if (authToken.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            // Splits on literal dots. For "accounts.example.com" the pieces are ["accounts",
            // "example", "com"], so domain[1] is "example". Input with no dot yields one piece,
            // and the "com" fallback below is used.
            val domain = accountsURL.split(".")
            val params = APICallModel()
            params.service = "crmplatform"
            params.authtoken = authToken
            // The domain is domainName, then the fixed literal, then the second dot-separated
            // piece of accountsURL. With domainName "acme" and the example above, it ends in
            // ".example".
            params.domain = domainName + ".zohoplatform." + if (domain.size >= 2) domain[1] else "com"
            // Writes the token into the caller's CloudParams before cloudInstance is called. The
            // service instance is therefore built with it, and the change is still visible to the
            // caller afterwards.
            cloudParams.oauthToken = authToken
            val userInfo = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.getUserInfo(Gson().toJson(params))
            userInfo?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * Uses the cloudInstance overload that takes no CloudParams. The first path argument is a
     * fixed module string, and orgId is not validated.
     */
    fun getCrmPlatformPortalDetails(
        orgId: String,
        apiCrmPlatformPortalListener: APICrmPlatformPortalListener
    ) {
        val crmPlatformPortalDetails =
            restClient.cloudInstance(apiCrmPlatformPortalListener)?.getCrmPlatformPortalData("vcrm", orgId)
        crmPlatformPortalDetails?.enqueue(GetPortalDataCallback(apiCrmPlatformPortalListener))
    }

    /**
     * Has no check: zpeuid is put into the domain field even when empty. This differs from
     * getCRMPlatformUserInfo, which builds the domain from a name and an accounts URL.
     */
    fun getCrmPlatformUserData(
        zpeuid: String,
        cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        val params = APICallModel()
        params.service = "crmplatform"
        params.domain = zpeuid
        val userInfo = restClient.cloudInstance(cloudParams, apiResponseListener)
            ?.getUserInfo(Gson().toJson(params))
        userInfo?.enqueue(APIResponseCallback(apiResponseListener))
    }

    /**
     * A type of 1 selects the contact field set, and every other value, including 0 or 2, selects
     * the lead set. custom_fields_required is sent as the string "true", not as a boolean.
     */
    fun getCustomFields(
        orgId: Long, type: Int,
        cloudParams: CloudParams, apiCustomFieldListener: APICustomFieldListener
    ) {
        val params = APICallModel()
        if (type == 1) {
            params.type = "crmcontact"
        } else {
            params.type = "crmlead"
        }
        params.org_id = orgId
        params.custom_fields_required = "true"
        val fields = restClient.cloudInstance(cloudParams, apiCustomFieldListener)
            ?.getFields(Gson().toJson(params))
        fields?.enqueue(CustomFieldCallback(apiCustomFieldListener))
    }

    /**
     * Only types 1 and 2 set params.type. Any other value leaves it at APICallModel's default.
     * templateId is passed to the endpoint separately from the JSON body.
     */
    fun getEmailBodyForTemplate(
        orgId: Long, type: Int, templateId: String,
        cloudParams: CloudParams, apiTemplateListener: APITemplateListener
    ) {
        val params = APICallModel()
        when (type) {
            1 -> {
                params.type = "crmcontact"
            }
            2 -> {
                params.type = "crmlead"
            }
        }
        params.org_id = orgId
        val emailTemplates = restClient.cloudInstance(cloudParams, apiTemplateListener)
            ?.getEmailBodyForTemplate(templateId, Gson().toJson(params))
        emailTemplates?.enqueue(TemplateCallback(apiTemplateListener))
    }

    /**
     * Uses the same type mapping as getEmailBodyForTemplate, so unknown type values leave
     * params.type unset. Results go through the same TemplateCallback.
     */
    fun getEmailTemplates(
        orgId: Long, type: Int, cloudParams: CloudParams,
        apiTemplateListener: APITemplateListener
    ) {
        val params = APICallModel()
        when (type) {
            1 -> {
                params.type = "crmcontact"
            }
            2 -> {
                params.type = "crmlead"
            }
        }
        params.org_id = orgId
        val emailTemplates = restClient.cloudInstance(cloudParams, apiTemplateListener)
            ?.getEmailTemplates(Gson().toJson(params))
        emailTemplates?.enqueue(TemplateCallback(apiTemplateListener))
    }

    /**
     * templateId is a Long here, while getEmailBodyForTemplate takes a String id. There is no JSON
     * body; the id alone is forwarded.
     */
    fun getFromAddressForTemplate(
        templateId: Long, cloudParams: CloudParams,
        fromAddressListener: FromAddressListener
    ) {
        val fromAddressForTemplate =
            restClient.cloudInstance(cloudParams, fromAddressListener)?.getFromAddressForTemplate(
                templateId
            )
        fromAddressForTemplate?.enqueue(FromAddressCallback(fromAddressListener))
    }

    /**
     * isCompany is sent as the type exactly as given, and custom_fields_required is "false". The
     * method shares the getFields endpoint and CustomFieldCallback with getCustomFields and
     * differs only in these two values.
     */
    fun getIndustryList(
        orgId: Long, isCompany: String,
        cloudParams: CloudParams, apiCustomFieldListener: APICustomFieldListener
    ) {
        val params = APICallModel()
        params.type = isCompany
        params.org_id = orgId
        params.custom_fields_required = "false"
        val fields = restClient.cloudInstance(cloudParams, apiCustomFieldListener)
            ?.getFields(Gson().toJson(params))
        fields?.enqueue(CustomFieldCallback(apiCustomFieldListener))
    }

    /**
     * The type is fixed to "ActiveUsers". The response is parsed by CrmUsersCallback rather than
     * the field callback.
     */
    fun getLeadOwners(
        orgId: Long, cloudParams: CloudParams,
        apiCrmUsersListener: APICrmUsersListener
    ) {
        val params = APICallModel()
        params.type = "ActiveUsers"
        params.org_id = orgId
        val leadOwners = restClient.cloudInstance(cloudParams, apiCrmUsersListener)
            ?.getLeadOwners(Gson().toJson(params))
        leadOwners?.enqueue(CrmUsersCallback(apiCrmUsersListener))
    }

    /**
     * Has the same shape as getIndustryList: the caller's type string is sent as it is, with
     * custom_fields_required "false" and the shared getFields endpoint.
     */
    fun getLeadSourcesOrStatus(
        orgId: Long, type: String, cloudParams: CloudParams,
        apiCustomFieldListener: APICustomFieldListener
    ) {
        val params = APICallModel()
        params.type = type
        params.custom_fields_required = "false"
        params.org_id = orgId
        val fields = restClient.cloudInstance(cloudParams, apiCustomFieldListener)
            ?.getFields(Gson().toJson(params))
        fields?.enqueue(CustomFieldCallback(apiCustomFieldListener))
    }

    /**
     * The field list is derived from the module type by APIConstants.getLookupFieldsForModule, so
     * one type string drives both the module and the fields requested. Paging values are not
     * checked.
     */
    fun getLookupModuleRecords(
        type: String,
        orgId: Long,
        page: Int,
        perPage: Int,
        cloudParams: CloudParams,
        apiLookupRecordsListener: APILookupRecordsListener
    ) {
        val lookupModuleRecords = restClient.cloudInstance(cloudParams, apiLookupRecordsListener)
            ?.getLookupModuleRecords(type, orgId, page, perPage, APIConstants.getLookupFieldsForModule(type))
        lookupModuleRecords?.enqueue(APILookupRecordsCallback(apiLookupRecordsListener))
    }

    /**
     * Takes nothing beyond CloudParams and shares APIOrganizationCallback with
     * getOrganizationForCRM.
     */
    fun getOrganizationForBigin(
        cloudParams: CloudParams,
        apiOrganizationResponseListener: APIOrganizationResponseListener
    ) {
        val organizationForBigin = restClient.cloudInstance(cloudParams, apiOrganizationResponseListener)
            ?.getOrganizationForBigin()
        organizationForBigin?.enqueue(APIOrganizationCallback(apiOrganizationResponseListener))
    }

    fun getOrganizationForCRM(
        cloudParams: CloudParams,
        apiOrganizationResponseListener: APIOrganizationResponseListener
    ) {
        val organizationForCRM = restClient.cloudInstance(cloudParams, apiOrganizationResponseListener)
            ?.getOrganizationForCRM()
        organizationForCRM?.enqueue(APIOrganizationCallback(apiOrganizationResponseListener))
    }

    /**
     * screenName is forwarded without any check. The downloaded result goes through
     * TwitterImageCallback.
     */
    fun getTwitterForUser(
        screenName: String, cloudParams: CloudParams,
        twitterProfileDownloadListener: TwitterProfileDownloadListener
    ) {
        val twitterForUser = restClient.cloudInstance(cloudParams, twitterProfileDownloadListener)
            ?.getTwitterImage(screenName)
        twitterForUser?.enqueue(TwitterImageCallback(twitterProfileDownloadListener))
    }

    /**
     * Sets authToken and no service field. This makes it the generic lookup, unlike the
     * service-specific variants, which set authtoken plus a service.
     */
    fun getUserInfo(
        authToken: String, cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        if (authToken.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val params = APICallModel()
            params.authToken = authToken
            val userInfo = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.getUserInfo(Gson().toJson(params))
            userInfo?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * Only authToken is checked. zuid and emailId are sent even when empty.
     */
    fun loginBaihui(
        authToken: String,
        zuid: String,
        emailId: String,
        cloudParams: CloudParams,
        apiLoginResponseListener: APILoginResponseListener
    ) {
        if (authToken.isNullOrEmpty()) {
            apiLoginResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val params = APICallModel()
            params.service = "baihui"
            params.authtoken = authToken
            params.zuid = zuid
            params.emailId = emailId
            val login = restClient.cloudInstance(cloudParams, apiLoginResponseListener)
                ?.login(Gson().toJson(params))
            login?.enqueue(APILoginCallback(apiLoginResponseListener))
        }
    }

    /**
     * Builds the domain the same way as getCRMPlatformUserInfo. Unlike that method, it leaves
     * cloudParams.oauthToken unchanged.
     */
    fun loginCRMPlatform(
        authToken: String,
        zuid: String,
        emailId: String,
        domainName: String,
        accountsURL: String,
        cloudParams: CloudParams,
        apiLoginResponseListener: APILoginResponseListener
    ) {
        if (authToken.isNullOrEmpty()) {
            apiLoginResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val domain = accountsURL.split(".")
            val params = APICallModel()
            params.service = "crmplatform"
            params.authtoken = authToken
            params.zuid = zuid
            params.emailId = emailId
            params.domain = domainName + ".zohoplatform." + if (domain.size >= 2) domain[1] else "com"
            val login = restClient.cloudInstance(cloudParams, apiLoginResponseListener)
                ?.login(Gson().toJson(params))
            login?.enqueue(APILoginCallback(apiLoginResponseListener))
        }
    }

    /**
     * All five strings are required, and an empty or null value in any of them reports 7007 before
     * a model is built.
     */
    fun loginSalesforce(
        accessToken: String,
        refreshToken: String,
        emailId: String,
        instanceURL: String,
        userId: String,
        cloudParams: CloudParams,
        apiLoginResponseListener: APILoginResponseListener
    ) {
        if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty() || emailId.isNullOrEmpty() || instanceURL.isNullOrEmpty() || userId.isNullOrEmpty()) {
            apiLoginResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val params = APICallModel()
            params.service = "salesforce"
            params.access_token = accessToken
            params.refresh_token = refreshToken
            params.emailId = emailId
            params.instance_url = instanceURL
            params.userId = userId
            val login = restClient.cloudInstance(cloudParams, apiLoginResponseListener)
                ?.login(Gson().toJson(params))
            login?.enqueue(APILoginCallback(apiLoginResponseListener))
        }
    }

    /**
     * Always uses the "Opts" logout endpoint, whatever the token state, after requiring uniqueId
     * and emailId.
     */
    fun logoutSalesForce(
        uniqueId: String,
        emailId: String,
        cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        if (uniqueId.isNullOrEmpty() || emailId.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val params = APICallModel()
            params.service = "salesforce"
            params.uniqueId = uniqueId
            params.emailId = emailId
            val logout = restClient.cloudInstance(cloudParams, apiResponseListener)
                ?.logoutOpts(Gson().toJson(params))
            logout?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * The routing here is a simpler test than in contact creation. A non-empty OAuth token goes to
     * searchAccounts and an empty one to searchAccountsOpts, with no services check. emailId and
     * uniqueId are not validated, and query is passed separately from the JSON body.
     */
    fun searchAccount(
        query: String,
        emailId: String,
        uniqueId: String,
        cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        val params = APICallModel()
        params.emailId = emailId
        params.uniqueId = uniqueId
        if (cloudParams.oauthToken.isNotEmpty()) {
            val searchAccounts = restClient.cloudInstance(
                cloudParams,
                apiResponseListener
            )?.searchAccounts(query, Gson().toJson(params))
            searchAccounts?.enqueue(APIResponseCallback(apiResponseListener))
        } else {
            val searchAccountsOpts = restClient.cloudInstance(
                cloudParams,
                apiResponseListener
            )?.searchAccountsOpts(query, Gson().toJson(params))
            searchAccountsOpts?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }

    /**
     * The adapter serves as the listener for both cloudInstance and
     * CreateOrUpdateCampaignCallback. Search results therefore reach it through the same callback
     * type used for create and update.
     */
    fun searchCampaigns(
        orgId: Long, searchText: String, cloudParams: CloudParams,
        apiCampaignAdapter: APICampaignAdapter
    ) {
        val searchCampaigns = restClient.cloudInstance(cloudParams, apiCampaignAdapter)
            ?.searchCampaigns(orgId, searchText)
        searchCampaigns?.enqueue(CreateOrUpdateCampaignCallback(apiCampaignAdapter))
    }

    fun searchLookupModuleRecords(
        type: String,
        orgId: Long,
        page: Int,
        perPage: Int,
        query: String,
        cloudParams: CloudParams,
        apiLookupRecordsListener: APILookupRecordsListener
    ) {
        val searchLookupModuleRecords =
            restClient.cloudInstance(cloudParams, apiLookupRecordsListener)?.searchLookupModuleRecords(
                type, orgId, page, perPage,
                query, APIConstants.getLookupFieldsForModule(type)
            )
        searchLookupModuleRecords?.enqueue(APILookupRecordsCallback(apiLookupRecordsListener))
    }

    /**
     * Every string except ccEmailId is required, and crmOrgId is not checked.
     */
    fun sendMail(
        description: String,
        subject: String,
        fromEmailId: String,
        toEmailId: String,
        ccEmailId: String,
        entityId: String,
        type: String,
        crmOrgId: Long,
        cloudParams: CloudParams,
        apiResponseListener: APIResponseListener
    ) {
        if (description.isNullOrEmpty() || subject.isNullOrEmpty() || toEmailId.isNullOrEmpty() || entityId.isNullOrEmpty() || type.isNullOrEmpty() || fromEmailId.isNullOrEmpty()) {
            apiResponseListener?.onFailure(7007, "Missing Params")
        } else {
            val params = APICRMMail()
            params.description = description
            params.entId = entityId
            params.moduleName = type
            params.toAddress = toEmailId
            params.subject = subject
            params.crm_org_id = crmOrgId
            params.fromAddress = fromEmailId
            // cc is set only when non-empty, so an empty string leaves ccAddress at APICRMMail's
            // default instead of sending an empty address.
            if (ccEmailId.isNotEmpty()) params.ccAddress = ccEmailId
            val sendMail = restClient.cloudInstance(cloudParams, apiResponseListener)?.sendMail(Gson().toJson(params))
            sendMail?.enqueue(APIResponseCallback(apiResponseListener))
        }
    }
}
