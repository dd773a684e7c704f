/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, for which Retrofit generates
 * the implementation. Each method returns a Call that sends nothing until it is executed or
 * enqueued, and each Call can run only once. Relative paths resolve against the base URL of the
 * Retrofit instance that creates the service. Most POST methods send a single form field named
 * JSONString. Deletes and lookups put their arguments in the query string instead.
 */
package com.zoho.cardscanner.sync.api;

import com.zoho.cardscanner.sync.api.models.APIBusinessCardDetailsResponse;
import com.zoho.cardscanner.sync.api.models.APICampaignContactAssociationResponse;
import com.zoho.cardscanner.sync.api.models.APICampaignResponse;
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;
import com.zoho.cardscanner.sync.api.models.APICrmUserResponse;
import com.zoho.cardscanner.sync.api.models.APICustomFieldResponse;
import com.zoho.cardscanner.sync.api.models.APIFromAddressResponse;
import com.zoho.cardscanner.sync.api.models.APILoginResponse;
import com.zoho.cardscanner.sync.api.models.APINotesResponse;
import com.zoho.cardscanner.sync.api.models.APIOrganizationResponse;
import com.zoho.cardscanner.sync.api.models.APIResponse;
import com.zoho.cardscanner.sync.api.models.APITasksResponse;
import com.zoho.cardscanner.sync.api.models.APITemplateResponse;
import com.zoho.cardscanner.sync.api.models.TwitterProfileImageResponse;
import com.zoho.cardscanner.sync.api.models.crm.accounts.APIAccountsResponse;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupRecordsResponse;
import com.zoho.cardscanner.sync.api.models.crmplatform.CrmPlatformPortalResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Cloud {


    /**
     * The string goes out as the form field JSONString and Retrofit percent-encodes it, so callers
     * pass the raw text, not an already encoded one.
     */
    @FormUrlEncoded
    @POST("synccontacts/opts/login")
    Call<APILoginResponse> login(@Field("JSONString") String JSONString);


    @FormUrlEncoded
    @POST("synccontacts")
    Call<APIContactResponse> createOrUpdateContact(@Field("JSONString") String JSONString);

    @Multipart
    @POST("synccontacts/resources")
    Call<APIContactResourceResponse> createResource(@PartMap Map<String, RequestBody> partMap);


    @FormUrlEncoded
    @POST("synccontacts/opts/logout")
    Call<APIResponse> logoutOpts(@Field("JSONString") String JSONString);

    /**
     * Same field shape as createOrUpdateContact, with only the path under opts differing; the same
     * holds for createResourceOpts and searchAccountsOpts against their plain counterparts.
     */
    @FormUrlEncoded
    @POST("synccontacts/opts")
    Call<APIContactResponse> createOrUpdateContactOpts(@Field("JSONString") String JSONString);

    @Multipart
    @POST("synccontacts/opts/resources")
    Call<APIContactResourceResponse> createResourceOpts(@PartMap Map<String, RequestBody> partMap);

    @FormUrlEncoded
    @POST("synccontacts/opts/userinfo")
    Call<APIResponse> getUserInfo(@Field("JSONString") String JSONString);

    /**
     * Both form fields go into one body: the account name as search and the payload as JSONString.
     */
    @FormUrlEncoded
    @POST("synccontacts/salesforce/accounts")
    Call<APIResponse> searchAccounts(@Field("search") String accountName, @Field("JSONString") String JSONString);

    @FormUrlEncoded
    @POST("synccontacts/opts/salesforce/accounts")
    Call<APIResponse> searchAccountsOpts(@Field("search") String accountName, @Field("JSONString") String JSONString);

    /**
     * The fixed format=1 query stays in the URL while JSONString travels in the form body;
     * sendMail below works the same way.
     */
    @FormUrlEncoded
    @POST("synccontacts/crm/getEmailTemplates?format=1")
    Call<APITemplateResponse> getEmailTemplates(@Field("JSONString") String JSONString);

    //--------------------------Users------------------------------------
    @FormUrlEncoded
    @POST("synccontacts/crm/users")
    Call<APICrmUserResponse> getLeadOwners(@Field("JSONString") String JSONString);


    //--------------------------bigin-------------------------------------

    @GET("synccontacts/bigin/organizations")
    Call<APIOrganizationResponse> getOrganizationForBigin();


    //--------------------------crm-------------------------------------

    @GET("synccontacts/crm/organizations")
    Call<APIOrganizationResponse> getOrganizationForCRM();

    /**
     * The ints are always sent, since a primitive cannot be null. Example: page 2 and per_page 50
     * give synccontacts/crm/accounts?page=2&per_page=50.
     */
    @GET("synccontacts/crm/accounts")
    Call<APIAccountsResponse> getAccountsForCRM(@Query("page")int pageNumber, @Query("per_page")int perPage);

    @GET("synccontacts/crm/fromaddress")
    Call<APIFromAddressResponse> getFromAddressForTemplate(@Query("org_id") long orgId);

    /**
     * Retrofit URL-encodes the template id before placing it in the path, so a slash in the id
     * becomes %2F instead of adding a segment.
     */
    @FormUrlEncoded
    @POST("synccontacts/crm/template/{template_id}")
    Call<APITemplateResponse> getEmailBodyForTemplate(@Path("template_id") String templateId, @Field("JSONString") String JSONString);

    @FormUrlEncoded
    @POST("synccontacts/crm/sendMail?format=1")
    Call<APIResponse> sendMail(@Field("JSONString") String JSONString);

    @FormUrlEncoded
    @POST("synccontacts/crm/notes")
    Call<APINotesResponse> createOrUpdateNote(@Field("JSONString") String JSONString);


    @FormUrlEncoded
    @POST("synccontacts/crm/campaigns")
    Call<APICampaignResponse> createOrUpdateCampaign(@Field("JSONString") String JSONString);

    /**
     * This DELETE has no body. The org id and the ids string go into the query exactly as passed,
     * so the caller formats the ids into one value; deleteTask and deleteCampaign follow the same
     * rule.
     */
    @DELETE("synccontacts/crm/notes")
    Call<APIResponse> deleteNote(@Query("org_id") long orgId, @Query("ids") String ids);

    @FormUrlEncoded
    @POST("synccontacts/crm/tasks")
    Call<APITasksResponse> createOrUpdateTask(@Field("JSONString") String JSONString);

    @DELETE("synccontacts/crm/tasks")
    Call<APIResponse> deleteTask(@Query("org_id") long orgId, @Query("ids") String  ids);

    @FormUrlEncoded
    @POST("synccontacts/crm/campaigns/updatemodule")
    Call<APICampaignContactAssociationResponse> associateCampaign(@Field("JSONString") String JSONString);


    /**
     * Example: module Accounts, org 5, page 1 and per_page 20 give
     * synccontacts/crm/module/Accounts/records?org_id=5&page=1&per_page=20 followed by the fields
     * value.
     */
    @GET("synccontacts/crm/module/{module}/records")
    Call<APILookupRecordsResponse> getLookupModuleRecords(@Path("module") String module, @Query("org_id") long orgId, @Query("page") int pageNumber,
                                                          @Query("per_page") int perPage, @Query("fields") String fieldDataTypes);

    @GET("synccontacts/crm/module/{module}/search")
    Call<APILookupRecordsResponse> searchLookupModuleRecords(@Path("module") String module, @Query("org_id") long orgId, @Query("page") int pageNumber,
                                                             @Query("per_page") int perPage, @Query("word") String word, @Query("fields") String fieldDataTypes);

    @GET("synccontacts/crm/campaigns/search")
    Call<APICampaignResponse> searchCampaigns( @Query("org_id") long orgId, @Query("search") String search);

    @DELETE("synccontacts/crm/campaigns")
    Call<APIResponse> deleteCampaign(@Query("org_id") long orgId, @Query("ids") String  ids);

    /**
     * An absolute URL replaces the base URL for this call only, and type and domain are appended
     * as query parameters.
     */
    @GET("https://platform.cardvendor.example/platform/api/app/meta")
    Call<CrmPlatformPortalResponse> getCrmPlatformPortalData(@Query("type")String type, @Query("domain")String domain );

    /**
     * The handle is sent as the screen_name query value; a null handle drops the parameter
     * entirely.
     */
    @GET("synccontacts/twitter/userdetails")
    Call<TwitterProfileImageResponse> getTwitterImage(@Query("screen_name") String twitterHandle);


    @FormUrlEncoded
    @POST("synccontacts/deletePhoto")
    Call<APIResponse> deletePhoto(@Field("JSONString") String JSONString);

    @FormUrlEncoded
    @POST("synccontacts/crm/fields")
    Call<APICustomFieldResponse> getFields(@Field("JSONString") String JSONString);

    @Multipart
    @POST("ai/businesscard")
    Call<APIBusinessCardDetailsResponse> getBusinessCardDetails(@Part MultipartBody.Part file,@Part("preferred_language") RequestBody customMessage);


}
