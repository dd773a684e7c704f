/*
 * Builds one shared CloudParams from the signed-in account, hands it to a SyncProcessor, and
 * routes both queued record syncs and direct web calls through it. Record methods store a
 * SyncCapsule for a model id and numeric type on an IO coroutine, then pass it to the
 * SyncProcessor on the main thread if the device is online. Most web calls first copy fresh OAuth
 * and MDM tokens into the shared cloudParams via getToken and then call a new CloudPerformer.
 * Login, user-info and scanner calls skip the token step, and several build their own CloudParams.
 * init must run before any call that dereferences cloudParams, dataTemplate or syncDataHelper.
 */
package com.zoho.cardscanner.sync

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.cardscanner.sync.api.CloudPerformer
import com.zoho.cardscanner.sync.api.adapters.APICampaignAdapter
import com.zoho.cardscanner.sync.api.adapters.APICampaignContactAssociationAdapter
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter
import com.zoho.cardscanner.sync.api.adapters.APIContactResourceAdapter
import com.zoho.cardscanner.sync.api.adapters.APINotesAdapter
import com.zoho.cardscanner.sync.api.adapters.APITasksAdapter
import com.zoho.cardscanner.sync.api.listeners.APIAccountsListener
import com.zoho.cardscanner.sync.api.listeners.APIBusinessCardDetailsListener
import com.zoho.cardscanner.sync.api.listeners.APICrmPlatformPortalListener
import com.zoho.cardscanner.sync.api.listeners.APICrmUsersListener
import com.zoho.cardscanner.sync.api.listeners.APICustomFieldListener
import com.zoho.cardscanner.sync.api.listeners.APILoginResponseListener
import com.zoho.cardscanner.sync.api.listeners.APILookupRecordsListener
import com.zoho.cardscanner.sync.api.listeners.APIOrganizationResponseListener
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener
import com.zoho.cardscanner.sync.api.listeners.APITemplateListener
import com.zoho.cardscanner.sync.api.listeners.CloudCallListener
import com.zoho.cardscanner.sync.api.listeners.FromAddressListener
import com.zoho.cardscanner.sync.api.listeners.TwitterProfileDownloadListener
import com.zoho.cardscanner.sync.api.models.CloudParams
import com.zoho.cardscanner.sync.data.SyncDataHelper
import com.zoho.cardscanner.sync.data.models.SyncCapsule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Per-session state lives in nullable fields that stay null until init, so most public entry
 * points either check dataTemplate or dereference with !! and depend on init having run.
 */
class CardScanSyncSDK private constructor(private val appContext: Context) {

    /**
     * Created by reflection in init. The record methods return silently while it is null, so
     * record calls made before init are dropped and their listener is never called.
     */
    private var dataTemplate: DataTemplate?= null
    /**
     * Shared, mutable request settings. getToken writes the tokens into it, getUserInfo overwrites
     * its domain fields, and refresCloudParams replaces the object, so later calls see whichever
     * write came last.
     */
    internal var cloudParams: CloudParams ?= null
    /**
     * Created in init. createRecord dereferences it with !!, so record calls depend on init having
     * run.
     */
    private var syncDataHelper : SyncDataHelper ?= null
    /**
     * The pending-sync entry points reach it with ?. and do nothing while it is null.
     */
    private var syncProcessor : SyncProcessor ?= null

    /**
     * The constructor is private, so instances come only from the companion's SingletonHolder,
     * which receives the constructor reference as its factory.
     */
    companion object : SingletonHolder<CardScanSyncSDK, Context>(::CardScanSyncSDK)

    /**
     * Used both as the work tag and as the unique work name, so each new worker request takes the
     * place of one still pending under this name.
     */
    private val TAG_PENDING_SYNC = "PENDING_SYNC_PROCESSOR"
    private val settingsPrefs: SettingsPrefs by lazy {
        SettingsPrefs(appContext)
    }
    /**
     * Preferences file and key read by getBaseDomain for a saved domain that can override the
     * default one.
     */
    private val PREFERENCE_LOGIN = "loginPreference"
    private val PREFERENCE_BASE_DOMAIN = "baseDomain"


    /**
     * The order matters: cloudParams is filled before SyncProcessor is built at the end, because
     * the processor receives this same object. Calling init again replaces all four fields.
     */
    fun init(dataTemplate: Class<out DataTemplate>, userAgent: String) {
        // newInstance needs an accessible no-argument constructor on the given class and throws
        // otherwise.
        this.dataTemplate = dataTemplate.newInstance()
        this.cloudParams = CloudParams()
        if (IAMOAuth2SDK.getInstance(appContext).isUserSignedIn) {
            val user = IAMOAuth2SDK.getInstance(appContext)!!.currentUser
            if (user != null) {

                // The domain, prefix flag and location come from the account's data-centre record
                // when one is present.
                if (user.dclData != null) {
                    cloudParams?.baseDomain =
                        user.dclData!!.baseDomain
                    cloudParams?.isPrefixed = user.dclData!!.isPrefixed
                    cloudParams?.urlPrefix = user.dclData!!.location
                }
                // A domain derived from the accounts base URL wins over the one from the
                // data-centre record whenever the URL is not null.
                val domainFromBaseUrl = retrieveBaseDomainFromBaseUrl(user.accountsBaseURL)
                if(domainFromBaseUrl != null) {
                    cloudParams?.baseDomain = domainFromBaseUrl
                }

            }
        }
        // The agent is stored even when it is empty. An empty value is only logged, so requests
        // carry whatever was passed.
        cloudParams?.userAgent = userAgent
        if (userAgent.isEmpty()) {
            com.zoho.zlog.Log.e("CardScanSDK", "UserAgent empty")
        } else {
            cloudParams?.userAgent = userAgent
        }
        // Only the default domain is overridden. If baseDomain is zoho.com and the login
        // preferences hold a non-empty baseDomain, the saved value is used; any other domain is
        // kept as it is.
        if(cloudParams?.baseDomain == "zoho.com" && getBaseDomain() != ""){
            cloudParams?.baseDomain = getBaseDomain().toString()
        }

        // Built last because SyncProcessor takes the finished cloudParams and the template. Both
        // !! hold here because both fields were just assigned.
        syncDataHelper = SyncDataHelper(appContext)
        syncProcessor = SyncProcessor(appContext, cloudParams!!, this.dataTemplate!!)
    }

    /**
     * Rebuilds cloudParams from the signed-in user and creates a new SyncProcessor bound to the
     * new object. It needs init to have run first, or dataTemplate!! throws. The new params start
     * from CloudParams defaults plus the user's domain fields, the previous user agent and the
     * saved domain override; tokens are filled in again by the next getToken.
     */
    fun refresCloudParams()
    {
        // Read before the object is replaced, because the new CloudParams starts without it.
        val previousUserAgent = cloudParams?.userAgent
        if(cloudParams != null) {
            cloudParams = CloudParams()
            if (IAMOAuth2SDK.getInstance(appContext).isUserSignedIn) {
                val user = IAMOAuth2SDK.getInstance(appContext)!!.currentUser
                if (user != null) {
                    if (user.dclData != null) {
                        cloudParams?.baseDomain =
                            user.dclData!!.baseDomain
                        cloudParams?.isPrefixed = user.dclData!!.isPrefixed
                        cloudParams?.urlPrefix = user.dclData!!.location
                    }
                    val domainFromBaseUrl = retrieveBaseDomainFromBaseUrl(user.accountsBaseURL)
                    if(domainFromBaseUrl != null) {
                        cloudParams?.baseDomain = domainFromBaseUrl
                    }
                }
            }
        }
        else {
            // With no previous object the account's domain is not read, and no agent was captured,
            // so only the saved-domain override below can apply.
            cloudParams = CloudParams()
        }
        previousUserAgent?.let { cloudParams?.userAgent = it }
        if(cloudParams?.baseDomain == "zoho.com" && getBaseDomain() != ""){
            cloudParams?.baseDomain = getBaseDomain().toString()
        }
        syncProcessor = SyncProcessor(appContext, cloudParams!!, this.dataTemplate!!)
    }

    /**
     * Each record method passes its own fixed type code to createRecord, from 1000 here through
     * 1011 for uploadPhoto. The capsule is keyed by model id plus that code, so one model id can
     * have one capsule per operation.
     */
    fun createOrUpdateContact(modelId: Long, callListener: APIContactAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1000, callListener)
    }

    fun createOrUpdateNote(modelId: Long, callListener: APINotesAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1001, callListener)
    }

    fun createOrUpdateTask(modelId: Long, callListener: APITasksAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1002, callListener)
    }

    fun createOrUpdateCampaign(modelId: Long, callListener: APICampaignAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1003, callListener)
    }

    fun associateCampaign(modelId: Long, callListener: APICampaignContactAssociationAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1004, callListener)
    }

    /**
     * Deletes go through the same capsule path as creates; only the type code differs.
     */
    fun deletePhotoFromCRM(modelId: Long, callListener: APIResponseListener?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1005, callListener)
    }

    fun deleteCampaign(modelId: Long, callListener: APIResponseListener?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1006, callListener)
    }

    fun deleteNote(modelId: Long, callListener: APIResponseListener?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1007, callListener)
    }

    fun deleteTask(modelId: Long, callListener: APIResponseListener?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1008, callListener)
    }

    /**
     * Front, back and photo uploads share a listener type but use codes 1009, 1010 and 1011, so
     * each gets its own capsule for the same model id.
     */
    fun uploadFrontCard(modelId: Long, callListener: APIContactResourceAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1009, callListener)
    }

    fun uploadBackCard(modelId: Long, callListener: APIContactResourceAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1010, callListener)
    }

    fun uploadPhoto(modelId: Long, callListener: APIContactResourceAdapter?) {
        if (dataTemplate == null) return
        createRecord(modelId, 1011, callListener)
    }


    //Webservices Methods
    fun getIndustryList(org_id: Long, serviceName: String, cloudCallListener: APICustomFieldListener)
    {

        // getToken runs first so that cloudParams carries fresh OAuth and MDM tokens. The
        // CloudPerformer call happens in its success callback. Any token failure, including a
        // forced logout, reaches the listener as code 7006.
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getIndustryList(
                    org_id, serviceName, cloudParams!!,
                    cloudCallListener
                )
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * Follows the same token-then-call pattern as getIndustryList, with serviceName forwarded
     * unchanged.
     */
    fun getLeadSourcesOrStatus(org_id: Long, serviceName: String, cloudCallListener: APICustomFieldListener)
    {

        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getLeadSourcesOrStatus(
                    org_id, serviceName, cloudParams!!,
                    cloudCallListener
                )
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * page and perPage are forwarded unchanged, with no bounds checked here.
     */
    fun getLookupModuleRecords(module: String, orgId: Long, page: Int, perPage: Int, cloudCallListener: APILookupRecordsListener)
    {

        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getLookupModuleRecords(
                    module, orgId, page, perPage, cloudParams!!,
                    cloudCallListener
                )
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * The search word is forwarded unchanged, along with the same paging values that
     * getLookupModuleRecords takes.
     */
    fun searchLookupModuleRecords(module: String, orgId: Long, page: Int, perPage: Int, word: String, cloudCallListener: APILookupRecordsListener)
    {

        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.searchLookupModuleRecords(
                    module, orgId, page, perPage, word, cloudParams!!,
                    cloudCallListener
                )
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    fun getAccountsForCRM(pageNo: Int, perPage: Int, cloudCallListener: APIAccountsListener) {
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getAccountsForCRM(pageNo, perPage, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                // Unlike the other token failures, this message names the method; the code is
                // still 7006.
                cloudCallListener.onFailure(7006, "Token fetch failed on getAccountsForCRM")
            }
        })
    }

    /**
     * fieldType is forwarded to CloudPerformer unchanged.
     */
    fun getCustomFields(
        org_id: Long,
        fieldType: Int,
        cloudCallListener: APICustomFieldListener
    ) {

        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getCustomFields(org_id, fieldType, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * The same token flow applies; only org_id is sent along with the refreshed params.
     */
    fun getLeadOwners(org_id: Long, cloudCallListener: APICrmUsersListener) {
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getLeadOwners(org_id, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * crmType is passed through as given, with no check here.
     */
    fun getEmailTemplates(org_id: Long, crmType: Int, cloudCallListener: APITemplateListener) {

        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getEmailTemplates(org_id, crmType, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * template_id is forwarded as a string alongside the org and crmType, after the token refresh.
     */
    fun getEmailBodyForTemplate(
        org_id: Long,
        crmType: Int,
        template_id: String,
        cloudCallListener: APITemplateListener
    ) {

        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getEmailBodyForTemplate(
                    org_id,
                    crmType,
                    template_id,
                    cloudParams!!,
                    cloudCallListener
                )
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * All address fields are forwarded as given, with no validation or splitting here. If no token
     * can be fetched, CloudPerformer is never called and the listener gets 7006.
     */
    fun sendMail(
        description: String,
        subject: String,
        fromAddr: String,
        toAddr: String,
        ccAddr: String,
        entId: String,
        module: String,
        org_id: Long,
        cloudCallListener: APIResponseListener
    ) {
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.sendMail(description, subject, fromAddr, toAddr, ccAddr, entId, module, org_id, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    fun getFromAddressForTemplate(org_id: Long, cloudCallListener: FromAddressListener){
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getFromAddressForTemplate(org_id, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * Calls getOrganizationForCRM with the refreshed shared params.
     */
    fun getOrganizationListForCRM(cloudCallListener: APIOrganizationResponseListener){
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getOrganizationForCRM(cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * Works like getOrganizationListForCRM but calls getOrganizationForBigin instead.
     */
    fun getOrganizationListForBIGIN(cloudCallListener: APIOrganizationResponseListener){
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.getOrganizationForBigin(cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })
    }

    /**
     * No token step happens here. A new CloudParams with isScannerAI set is used, and the shared
     * tokens and user agent are not copied into it.
     */
    fun getBusinessCardDetails(body: MultipartBody.Part, image: RequestBody, cloudCallListener: APIBusinessCardDetailsListener){
        // An account on zoho.jp is sent with baseDomain zoho.com and isScannerAiJpDc set; any
        // other domain is copied as it is.
        if(cloudParams?.baseDomain == "zoho.jp"){
            val cloudParamsJp = CloudParams()
            cloudParamsJp?.baseDomain = "zoho.com"
            cloudParamsJp?.isScannerAI = true
            cloudParamsJp?.isScannerAiJpDc = true
            val cloudPerformer = CloudPerformer(appContext)
            cloudPerformer.getBusinessCardDetails(body, image, cloudParamsJp, cloudCallListener)
        }else{
            val cloudParamsAll = CloudParams()
            cloudParamsAll?.baseDomain = cloudParams?.baseDomain.toString()
            cloudParamsAll?.isScannerAI = true
            val cloudPerformer = CloudPerformer(appContext)
            cloudPerformer.getBusinessCardDetails(body, image, cloudParamsAll, cloudCallListener)
        }

    }

    /**
     * Uses the shared cloudParams without refreshing tokens, and throws through !! if init has not
     * run.
     */
    fun getTwitterPicForUser(twitterHandler: String, cloudCallListener: TwitterProfileDownloadListener){
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.getTwitterForUser(twitterHandler, cloudParams!!, cloudCallListener)
    }

    /**
     * These writes go into the shared cloudParams, so every later call, including token-backed
     * ones, uses this domain, prefix and flag until init or refresCloudParams rebuilds the object.
     */
    fun getUserInfo(accessToken: String, baseDomain: String, urlPrefix: String, isPreFixed: Boolean, cloudCallListener: APIResponseListener){
        cloudParams?.urlPrefix = urlPrefix
        cloudParams?.baseDomain = baseDomain
        cloudParams?.isPrefixed = isPreFixed
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.getUserInfo(accessToken, cloudParams!!, cloudCallListener)
    }

    /**
     * The token string is passed as received; nothing is encoded here, and no IAM token is
     * fetched.
     */
    fun getBaihuiUserInfo(base64Token: String, cloudCallListener: APIResponseListener){
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.getBaiHuiUserInfo(base64Token, cloudParams!!, cloudCallListener)
    }

    /**
     * Credentials go to CloudPerformer without a token refresh; the shared cloudParams is passed
     * as it is.
     */
    fun loginBaihui(username: String, password: String, authToken: String, cloudCallListener: APILoginResponseListener){
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.loginBaihui(username, password, authToken, cloudParams!!, cloudCallListener)
    }

    fun loginSalesforce(userEmail: String, sfSession: String, baseDomain: String, zohoSession: String, oauthToken: String, cloudCallListener: APILoginResponseListener){
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.loginSalesforce(userEmail, sfSession, baseDomain, zohoSession, oauthToken, cloudParams!!, cloudCallListener)
    }

    /**
     * baseDomain is passed separately while the shared cloudParams goes along unchanged.
     */
    fun logoutSalesforce(sfID: String, baseDomain: String, cloudCallListener: APIResponseListener){
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.logoutSalesForce(sfID, baseDomain, cloudParams!!, cloudCallListener)
    }

    /**
     * A separate CloudParams copies the agent, prefix flag and prefix from the shared one but
     * takes entityType as its domain, so the shared params stay untouched.
     */
    fun getCRMPlatformUserInfo(oauthToken: String, entityID: String, entityType: String, callListener: APIResponseListener){
        val cloudParamsAll = CloudParams()
        cloudParamsAll?.userAgent = cloudParams!!.userAgent
        cloudParamsAll?.isPrefixed  = cloudParams!!.isPrefixed
        cloudParamsAll?.urlPrefix  = cloudParams!!.urlPrefix
        cloudParamsAll?.baseDomain  = entityType
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.getCRMPlatformUserInfo(oauthToken, entityID, entityType, cloudParamsAll, callListener )
    }

    /**
     * This is the only call here that uses neither cloudParams nor a token, so it does not depend
     * on init.
     */
    fun getCrmPlatformPortalDetails(authKey: String, cloudCallListener: APICrmPlatformPortalListener){
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.getCrmPlatformPortalDetails(authKey, cloudCallListener)
    }

    /**
     * The portal OAuth token goes into clientPortalOauthToken on a copy. No domain is set on the
     * copy, and the shared params are not changed.
     */
    fun getCrmPlatformUserData(oAuthToken: String, authKey: String, cloudCallListener: APIResponseListener){
        val cloudParamsAll = CloudParams()
        cloudParamsAll?.userAgent = cloudParams!!.userAgent
        cloudParamsAll?.isPrefixed  = cloudParams!!.isPrefixed
        cloudParamsAll?.urlPrefix  = cloudParams!!.urlPrefix
        cloudParamsAll?.clientPortalOauthToken  = oAuthToken
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.getCrmPlatformUserData(authKey, cloudParamsAll, cloudCallListener)
    }

    /**
     * baseDomain is set on the copy and also passed separately to CloudPerformer.
     */
    fun loginCRMPlatform(appName: String, oAuthToken: String, selectedZgid: String, selectedOrgID: String, baseDomain: String, cloudCallListener: APILoginResponseListener){
        val cloudParamsAll = CloudParams()
        cloudParamsAll?.userAgent = cloudParams!!.userAgent
        cloudParamsAll?.isPrefixed  = cloudParams!!.isPrefixed
        cloudParamsAll?.urlPrefix  = cloudParams!!.urlPrefix
        cloudParamsAll?.baseDomain  = baseDomain
        val cloudPerformer = CloudPerformer(appContext)
        cloudPerformer.loginCRMPlatform(appName, oAuthToken, selectedZgid, selectedOrgID, baseDomain, cloudParamsAll, cloudCallListener)
    }

    /**
     * The same token flow applies; the listener here is an APICampaignAdapter and receives the
     * 7006 failure directly.
     */
    fun searchCampaigns(org_id: Long, searchTxt: String, cloudCallListener: APICampaignAdapter){
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.searchCampaigns(org_id, searchTxt, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })

    }
    /**
     * Runs the same token flow, forwarding the search text, email and uniqueId unchanged.
     */
    fun searchAccount(searchTxt: String, email: String, uniqueId: String, cloudCallListener: APIResponseListener){
        getToken(object : TokenCallback {
            override fun onSuccess() {
                val cloudPerformer = CloudPerformer(appContext)
                cloudPerformer.searchAccount(searchTxt, email, uniqueId, cloudParams!!, cloudCallListener)
            }

            override fun onFailure() {
                cloudCallListener.onFailure(7006, "Token fetch failed")
            }
        })

    }

    /**
     * Reads the saved domain from the login preferences in multi-process mode. A missing key gives
     * the empty string, which init and refresCloudParams treat as no override.
     */
    private fun getBaseDomain(): String? {
        return appContext?.getSharedPreferences(
            PREFERENCE_LOGIN,
            Context.MODE_MULTI_PROCESS
        )?.getString(PREFERENCE_BASE_DOMAIN, "")
    }

    /**
     * Returns the base URL without its first 17 characters, or null for a null URL. Callers use
     * any non-null result as the domain.
     */
    private fun retrieveBaseDomainFromBaseUrl(baseURL: String?): String? {
        return  baseURL?.substring(17)
    }

    /**
     * Bridges the IAM token callback to the local TokenCallback. On success, the tokens are copied
     * into cloudParams before onSuccess runs.
     */
    private fun getToken(tokenCallback: TokenCallback)
    {
        IAMOAuth2SDK.getInstance(appContext)
            .getToken(object : IAMTokenCallback() {
                // iamToken?.token!! throws if no token string arrives. The MDM token comes from
                // the X-MDM-Token required header and becomes empty when that header is absent.
                override fun onTokenFetchComplete(iamToken: IAMToken?) {
                    if (cloudParams != null) {
                        cloudParams?.oauthToken = iamToken?.token!!
                    }
                    if(cloudParams != null){
                        cloudParams?.mdmToken = iamToken?.requiredHeaderTokens?.get("X-MDM-Token") ?: ""
                    }

                    tokenCallback.onSuccess()
                }

                override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes?) {
                    com.zoho.zlog.Log.e("CardScanSDK", iamErrorCodes?.toString())
                    android.util.Log.e("CardScanSDK", iamErrorCodes.toString())
                    // Only these four codes lead to the logout check; any other code goes straight
                    // to onFailure.
                    if (iamErrorCodes == IAMErrorCodes.invalid_code || iamErrorCodes == IAMErrorCodes.INVALID_OAUTHTOKEN || iamErrorCodes == IAMErrorCodes.invalid_authtoken || iamErrorCodes == IAMErrorCodes.inactive_refreshtoken) {

                        val syncAccountUtils = SyncAccountUtils()
                        // checkAndLogoutUser decides the outcome. A logged-out user or a retained
                        // CRM-platform user ends in failure, while a retained user's new token is
                        // stored as on success and the call goes ahead.
                        syncAccountUtils.checkAndLogoutUser(appContext, object : SyncAccountUtils.CheckAndLogoutListener {
                            override fun onUserLoggedOut() {
                                tokenCallback.onFailure()

                            }

                            override fun onUserRetained(iamToken: IAMToken?) {
                                if (cloudParams != null) {
                                    cloudParams?.oauthToken = iamToken?.token!!
                                }
                                if(cloudParams != null){
                                    cloudParams?.mdmToken = iamToken?.requiredHeaderTokens?.get("X-MDM-Token") ?: ""
                                }
                                tokenCallback.onSuccess()

                            }

                            override fun onRetainUserForCrmPlatform(errorCode: com.zoho.accounts.clientframework.IAMErrorCodes?) {
                                tokenCallback.onFailure()
                            }

                        })

                    } else {
                        tokenCallback.onFailure()

                    }
                }

                override fun onTokenFetchInitiated() {
                }
            })
    }

    /**
     * Both methods delegate to the processor and do nothing before init, because syncProcessor is
     * null until then.
     */
    fun processAllPendingSyncs() {
        syncProcessor?.processPendingSyncs()
    }

    fun processNonErrorPendingSyncs() {
        syncProcessor?.processNonErrorPendingSyncs()
    }

    /**
     * The capsule inserts run one after another on a background coroutine, and the work request
     * is enqueued only after they have all finished.
     */
    fun processSyncForContactIds(contactIdList: ArrayList<Int>) {
        // Contact ids arrive as Int and are widened to Long. Type 1000 matches
        // createOrUpdateContact, so a contact already queued through it is not stored twice.
        CoroutineScope(Dispatchers.IO).launch {
            contactIdList?.forEach {
                createRecordWithoutSync(it.toLong(), 1000)
            }
            processAllPendingSyncsOnWorker()
        }
    }

    /**
     * Requires a connected network, tags the request with TAG_PENDING_SYNC and passes
     * KEY_INCLUDE_ERROR = true to SyncProcessWorker. With REPLACE, a request still pending under
     * the same unique name gives way to this one.
     */
    fun processAllPendingSyncsOnWorker() {
        val includeErrorConstraint =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val syncProcessRequest: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(SyncProcessWorker::class.java)
                .addTag(TAG_PENDING_SYNC)
                .setConstraints(includeErrorConstraint).setInputData(
                Data.Builder().putBoolean(
                    "KEY_INCLUDE_ERROR",
                    true
                ).build()
            ).build()
        // getInstance without a Context relies on WorkManager having been initialised already.
        WorkManager.getInstance()
            .beginUniqueWork(TAG_PENDING_SYNC, ExistingWorkPolicy.REPLACE, syncProcessRequest)
            .enqueue()
    }

    /**
     * The lookup and insert run on IO, and the main thread only receives the finished capsule. A
     * duplicate (modelId, type) pair reuses the stored capsule and still triggers a sync, so
     * calling twice processes it again rather than failing.
     */
    private fun createRecord(modelId: Long, type: Int, callListener: CloudCallListener?) {
        CoroutineScope(Dispatchers.IO).launch {
            var capsule: SyncCapsule? = null
            if(!syncDataHelper?.isSyncCapsuleExist(modelId, type)!!) {
                capsule = syncDataHelper?.createSyncRecord(modelId, type)
            }else{
                com.zoho.zlog.Log.e("CardScanSDK", "SyncCapsule for given model and type already exist")
                capsule = syncDataHelper?.getSyncCapsule(modelId, type)
            }

            // triggerSync runs on the main thread, so an immediate No Internet failure reaches the
            // listener there. A null capsule skips the sync, and the listener is never called.
            withContext(Dispatchers.Main) {
                capsule?.let {
                    triggerSync(it, callListener)
                }
            }
        }
    }

    /**
     * Uses the same existence check as createRecord but triggers nothing; the caller schedules the
     * worker once, after all inserts finish.
     */
    private suspend fun createRecordWithoutSync(modelId: Long, type: Int) {
        if(!syncDataHelper?.isSyncCapsuleExist(modelId, type)!!) {
            syncDataHelper?.createSyncRecord(modelId, type)
        }else{
            com.zoho.zlog.Log.e("CardScanSDK", "SyncCapsule for given model and type already exist")
        }
    }

    /**
     * An offline device fails fast with 7005, and nothing here removes the stored capsule, so a
     * later pending-sync run can still pick it up. When online, the processor gets the capsule and
     * the listener.
     */
    private  fun triggerSync(capsule: SyncCapsule, callListener: CloudCallListener?){
        if (!NetworkUtil.isConnected(appContext)) {
            callListener?.onFailure(7005, "No Internet")
        } else {
            syncProcessor?.process(capsule, callListener)
        }
    }

}
