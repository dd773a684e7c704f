/*
 * Builds the accounts-server URLs the client uses for OAuth: authorization, token, revoke, scope
 * enhancement and auth-to-OAuth exchange. Most paths have the form base URL +
 * "/accounts/op/<portalId>/oauth/v2/...". The base and portal id come either from the
 * IAMClientSDKImpl singleton or from the caller. Query parameters go through appendParamMap, which
 * drops null keys and values. The app_verify value comes from getAppVerifyParams as an
 * AES-encrypted device description.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.zoho.accounts.clientframework.database.PortalUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class URLUtil {

    static String getAccountsURL(Context context)
    {
        return IAMClientSDKImpl.getInstance(context).getAccountsPortalBaseUrl();
    }

    /**
     * Assembles the authorization request. extraParams are merged last, so a caller key such as
     * access_type replaces the default "offline". scope is left out entirely when the config asks
     * to skip sending scopes.
     */
    static String getIAMOAuthURL(Context context,String iamOTP,Map<String,String> extraParams)
    {
        IAMClientConfig config=IAMClientConfig.Companion.getNewInstance();
        HashMap<String,String> params=new HashMap<>();
        IAMClientSDKImpl sdk=IAMClientSDKImpl.getInstance(context);
        if(!config.isSkipSendingScopes())
          params.put("scope",sdk.getScopes());
        params.put("client_id",sdk.getClientID());
        params.put("redirect_uri",getRedirectURL(context));
        params.put("response_type","code");
        params.put("state",iamOTP);
        params.put("access_type","offline");
        params.put("newmobilepage","true");
        // If the stored public key comes back null, appendParamMap drops this pair instead of
        // sending it.
        params.put("ss_id",PrefHelper.getFromStoredPref(context,"publickey"));
        params.put("is_new_encr","true");
        params.put("app_verify",getAppVerifyParams(context));
        params.put("servicename",sdk.getServiceName());
        if(extraParams!=null && !extraParams.isEmpty())
            params.putAll(extraParams);

        String url=getAccountsURL(context)+"/accounts/op/"+sdk.getPortalID()+"/oauth/v2/default/mobile/auth";
        return  appendParamMap(Uri.parse(url),params).toString();
    }



    static String getRedirectURL(Context context)
    {
        return IAMClientSDKImpl.getInstance(context).getRedirUrl();
    }

    /**
     * Describes the device as JSON and encrypts it with CryptoUtil. deviceName is model and brand
     * joined with no separator; for example, model "A1" and brand "b" give "A1b". The millisecond
     * timestamp makes repeated calls normally yield different payloads.
     */
    static String getAppVerifyParams(Context context)
    {
        String devicemodel=Build.MODEL;
        String brand = Build.BRAND;
        String packageName=context.getPackageName();
        String deviceName=devicemodel + brand;
        JSONObject object=new JSONObject();
        // A JSONException is swallowed, so encryption still runs on whatever keys were added
        // before it.
        try {
            object.put("deviceModel",devicemodel);
            object.put("packageName",packageName);
            object.put("devicebrand",brand);
            object.put("deviceName",deviceName);
            object.put("timestamp",System.currentTimeMillis());
        } catch (JSONException e) {
            // ignored
        }
        return CryptoUtil.encryptWithAES(object.toString(),context);
    }


    public static String appendParamMap(String url,Map<String,String> params)
    {

        return appendParamMap(Uri.parse(url),params).toString();
    }

    /**
     * Adds each map entry as a query parameter on top of any the URI already has, and
     * appendQueryParameter encodes keys and values. Entries with a null key or a null value are
     * skipped. With a HashMap, the order of the parameters is not fixed.
     */
    static Uri appendParamMap(Uri uri,Map<String,String> params)
    {
        Uri.Builder builder=uri.buildUpon();
        Set<String> keyset=params.keySet();
        for(String key:keyset)
        {
            if(key==null||params.get(key)==null)
            {
                continue;

            }
            builder.appendQueryParameter(key,params.get(key));
        }
        return builder.build();
    }

    static String getIAMOAuthTokenURL(Context context)
    {
        IAMClientSDKImpl iamObj = IAMClientSDKImpl.getInstance(context);
        return URLUtil.getAccountsURL(context) + "/accounts/op/" + iamObj.getPortalID() + "/oauth/v2/token";
    }

    /**
     * The revoke endpoint is the token endpoint plus "/revoke".
     */
    static String getIAMRevokeURL(Context context)
    {
        return getIAMOAuthTokenURL(context) + "/revoke";
    }

    /**
     * Here the caller's params go in first and the fixed keys overwrite them, which is the reverse
     * of getIAMOAuthURL. client_id is the decoded id of the PortalUser stored for clientPortalId,
     * so that row must exist.
     */
    static String getIAMOAuthScopeEnhanceURL(Context context,String iamUrl,String clientPortalId,String scopes,String tempToken,HashMap<String,String> params)
    {
        IAMClientConfig config=IAMClientConfig.Companion.getNewInstance();
        DBHelper dbHelper= DBHelper.getInstance(context);
        PortalUser portalUser=dbHelper.getPortalUser(clientPortalId);

        HashMap<String, String> request_params=new HashMap<>();
        if(params!=null&&!params.isEmpty())
        {
            request_params.putAll(params);
        }
        request_params.put("response_type", "update_scopes");
        request_params.put("client_id",  portalUser.getClientId());
        request_params.put("redirect_uri", getRedirectURL(context));
        if(!config.isSkipSendingScopes())
            request_params.put("scope", scopes);
        request_params.put("enhance_token", tempToken);
        request_params.put("app_verifier", getAppVerifyParams(context));

        String url= iamUrl + "/accounts/op/" + clientPortalId + "/oauth/v2/token/addextrascope";
        return  appendParamMap(Uri.parse(url), request_params).toString();

    }

    static String getScopeTokenUrl(String iamUrl,String clientPortalId)
    {
        return Uri.parse((iamUrl + "/accounts/op/" + clientPortalId + "/oauth/v2/token/scopeenhance")).toString();
    }

    static Uri getAuthToOAuthURL(String iamUrl,String clientPortalId)
    {
        return Uri.parse((iamUrl + "/accounts/op/" + clientPortalId + "/oauth/v2/authtooauth"));
    }

}
