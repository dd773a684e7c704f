/*
 * Builds the URLs the sign-in library calls: OAuth authorize and token endpoints, profile and
 * photo, sign-up, device, push verification, integrity and web-session pages. Most take an
 * accounts base URL, passed in, read from the user through getBaseUrl, or taken from IAMConfig,
 * then append a fixed path and add query parameters through appendParamMap. User-specific URLs go
 * through IAMOAuth2SDK.transformURL, and profile and photo URLs use the MDM profile URL when one
 * is configured. On its default branch getSignUpUrl also sets the accounts base URL and the
 * current login model on the IAMConfig builder.
 */
package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zoho.accounts.zohoaccounts.constants.PhotoSize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class URLUtils {

    static String getUpdateProfileURL(String accountURL) {
        Uri parseUri = Uri.parse(accountURL + "/ssokit/v1/user/self/profile");
        return parseUri.toString();
    }
    static String getIAMAuthTokenUrlForGoogleNative() {
        // Unlike getNativeFederatedSignInUrl, this reads the base from IAMConfig instead of taking
        // it as an argument.
        return Uri.parse(IAMConfig.getInstance().getAccountsBaseUrl() + "/oauth/v2/native/init").toString();
    }

    static String getRemoteLoginKey(String accountURL){
        return Uri.parse(accountURL+"/oauth/v2/mobile/internal/getremoteloginkey").toString();
    }


    static String getPhotoUrl(Context context,@Nullable PhotoSize photoSize,UserData cUser){
        String photoSizeStr = "";
        // A null photoSize adds no query, leaving the size to the server. Otherwise exactly one
        // photo_size parameter is added, so THUMB gives …/api/v1/user/self/photo?photo_size=thumb.
        if(photoSize != null) {
            switch (photoSize) {
                case ORIGINAL:
                    photoSizeStr = "?photo_size=original";
                    break;
                case STAMP:
                    photoSizeStr = "?photo_size=stamp";
                    break;
                case NORMAL:
                    photoSizeStr = "?photo_size=normal";
                    break;
                case THUMB:
                    photoSizeStr = "?photo_size=thumb";
                    break;
                case MEDIUM:
                    photoSizeStr = "?photo_size=medium";
                    break;
            }
        }
        String mdmBaseUrl = IAMConfig.getInstance().getMdmProfileUrl();
        // A configured MDM URL replaces the host entirely, and that result skips transformURL.
        if(mdmBaseUrl!=null && !mdmBaseUrl.isEmpty()) return mdmBaseUrl+"/api/v1/user/self/photo"+photoSizeStr;
        Uri parsedUri = Uri.parse(getProfileBaseUrl(context, cUser));
        // Without MDM, the host comes from getProfileBaseUrl, and the full URL, query included,
        // goes through transformURL for this user.
        return IAMOAuth2SDK.getInstance(context).transformURL(cUser,parsedUri +"/api/v1/user/self/photo" +photoSizeStr);
    }

    static String getPhotoUrl(Context context, UserData cUser) {
        String mdmBaseUrl = IAMConfig.getInstance().getMdmProfileUrl();
        // Same as the sized variant called with a null size.
        if(mdmBaseUrl!=null && !mdmBaseUrl.isEmpty()) return mdmBaseUrl.concat("/api/v1/user/self/photo");
        Uri parsedUri = Uri.parse(getProfileBaseUrl(context, cUser));
        return IAMOAuth2SDK.getInstance(context).transformURL(cUser,parsedUri +"/api/v1/user/self/photo");
    }

    static String getProfileUrl(Context context, UserData cUser){
        String mdmBaseUrl = IAMConfig.getInstance().getMdmProfileUrl();
        // The MDM path gets no include parameter, unlike the default path below.
        if(mdmBaseUrl!=null && !mdmBaseUrl.isEmpty()) return mdmBaseUrl.concat("/api/v1/user/self/profile") ;
        Uri parsedUri = Uri.parse(getProfileBaseUrl(context, cUser));
        HashMap<String, String> profileUrlParams = new HashMap<>();
        profileUrlParams.put("include", "emails,locale,photo");
        // include is added after transformURL. appendQueryParameter percent-encodes the commas,
        // giving …/profile?include=emails%2Clocale%2Cphoto.
        return  appendParamMap(Uri.parse(IAMOAuth2SDK.getInstance(context).transformURL(cUser,(parsedUri + "/api/v1/user/self/profile"))), profileUrlParams).toString();
    }

    /**
     * Picks an entry of R.array.profile_url_list by testing the user's accounts URL. Index 1 is
     * used when the first marker matches, index 2 when it contains "cn", and index 0 otherwise.
     * The first test runs before the "cn" test, so a URL matching both gets index 1. The array
     * needs at least three entries.
     */
    private static String getProfileBaseUrl(Context context, UserData cUser) {
        String profileBaseUrl = cUser.getAccountsBaseURL();
        String[] profileUrlList = (context.getResources().getStringArray(R.array.profile_url_list));
        if (profileBaseUrl.contains("localzoho")) {
            return profileUrlList[1];
        }
        if (profileBaseUrl.contains("cn")) {
            return profileUrlList[2];
        }
        return profileUrlList[0];
    }


    public static String getDeviceDetailsUrl(Context context, UserData cUser, HashMap<String, String> oauthParams) {
        // The trailing "?" leaves an empty query, and appendParamMap adds the params to it;
        // entries with null values are skipped.
        String baseUrl = getBaseUrl(context, cUser) + "/oauth/device/modify?";
        Uri parsedUri = Uri.parse(baseUrl);
        return appendParamMap(parsedUri, oauthParams).toString();
    }

    public static String getMicsNotificationURL(Context context,UserData cUser, Map<String,String> params){
        // The DC name is chosen in order: "china" when the current model's DC is CN, then "local"
        // for a local accounts URL, else "default".
        String mics_dc_base_url = getMICSDcBaseUrl(context,"default");
        if(IAMConfig.getInstance().getCurrentZIAMModel().getZiamdc() == ZIAMDC.Companion.getCN()){
            mics_dc_base_url  = getMICSDcBaseUrl(context,"china");
        }else if(cUser.getAccountsBaseURL().contains("localzoho")){
            mics_dc_base_url = getMICSDcBaseUrl(context,"local");
        }
        Uri parseUri = Uri.parse(mics_dc_base_url);
        // transformURL runs on the bare base before the params are added, so the query is not part
        // of what it rewrites.
        parseUri = Uri.parse(IAMOAuth2SDK.getInstance(context).transformURL(cUser,parseUri.toString()));
        return appendParamMap(parseUri,params).toString();
    }

    /**
     * Returns the entry of mics_dc_base_url_list at the position where dcName sits in
     * mics_dc_list, so both arrays must list DCs in the same order. For example, a match on the
     * second name stops index at 1.
     */
    private static String getMICSDcBaseUrl(Context applicationContext, String dcName) {
        String[] dcList = applicationContext.getResources().getStringArray(R.array.mics_dc_list);
        int index = -1;
        for(String tempDcName:dcList){
           index++;
           if(dcName.equals(tempDcName)) break;
        }
        return applicationContext.getResources().getStringArray(R.array.mics_dc_base_url_list)[index];
    }

    static String getBaseUrl(Context context, @Nullable UserData userData) {
        String baseUrl;
        // A user's own accounts URL is used as is; only the configured fallback goes through
        // transformURL.
        if (userData != null && userData.getAccountsBaseURL() != null) {
            baseUrl = userData.getAccountsBaseURL();
        } else {
            baseUrl = IAMConfig.getInstance().getAccountsBaseUrl();
            baseUrl = IAMOAuth2SDK.getInstance(context).transformURL(baseUrl);
        }
        return baseUrl;
    }

    public static String getSyncUrl(Context context, UserData cUser) {
        return getBaseUrl(context, cUser) + "/oauth/v2/introspect";
    }

    static String getCloseAccountURL() {
        // Returns a relative segment, not an absolute URL.
        return "closeaccount";
    }

    static String getSignUpUrl(Context context, Map<String, String> params,Boolean isIdpLogin) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Caller params are copied first, so the fixed keys put below replace any caller value
        // with the same name.
        if (params != null) hashMap.putAll(params);
        hashMap.put("IAM_CID", IAMConfig.getInstance().getCid());
        Map<String, String> iamOAuthParams = null;
        // is_new_app goes into the OAuth URL carried inside serviceurl, not onto the sign-up URL
        // itself.
        if (Util.isOneAuth(context)) {
            iamOAuthParams = new HashMap<>();
            iamOAuthParams.put("is_new_app", "true");
        }
        String accountSignUpUrl = getIAMOAuthURL(context, IAMConfig.getInstance().getInitScopes(), iamOAuthParams);
        // serviceurl holds the whole authorize URL plus forcelogout=true, and appendParamMap
        // encodes it as one query value.
        hashMap.put("serviceurl", accountSignUpUrl + "&forcelogout=true");
        if(IAMConfig.getInstance().isMigrartedFromV2()) hashMap.put("is_android","true");

        // Order of choice: the stored idp_login_url for IdP login, then a sign-up URL set on the
        // current login model, else the DC's /register page. A null isIdpLogin throws on unboxing.
        if (isIdpLogin) {
            return appendParamMap(Uri.parse(PreferenceHelper.getFromStoredPref(context, "idp_login_url")), hashMap).toString();
        }else if(IAMConfig.getInstance().getCurrentZIAMModel().getSignUPURL() != null && !IAMConfig.getInstance().getCurrentZIAMModel().getSignUPURL().isEmpty()){
            return appendParamMap(Uri.parse(IAMConfig.getInstance().getCurrentZIAMModel().getSignUPURL()),hashMap).toString();
        } else {
            // servicename is sent only on the default register-page branch.
            hashMap.put("servicename","aaaserver");
            // When SignUp is Triggered on docked Account then find the applicable DC account to open sign up page
            Uri signupURI = appendParamMap(Uri.parse(IAMConfig.getInstance().getCurrentZIAMModel().getZiamdc().getUrl()+"/register"), hashMap);
            String url = signupURI.toString();
            // getZiamLoginModel stores url on the returned model as its sign-up URL, so reading it
            // back leaves url unchanged.
            ZIAMLoginModel ziamLoginModel = getZiamLoginModel(url);
            url = ziamLoginModel.getSignUPURL();
            // Only this branch changes global configuration: the builder gets the chosen model's
            // DC URL and the model itself.
            IAMConfig.Builder.getBuilder().setAccountsBaseUrl(ziamLoginModel.getZiamdc().getUrl());
            IAMConfig.Builder.getBuilder().setCurrentZIAMLoginModel(ziamLoginModel);
            return url;
        }
    }

    /**
     * Takes the first supported DC whose country code equals COM's and sets url on that model
     * object as its sign-up URL. When none matches, builds a new COM model holding url, with a
     * null third argument.
     */
    @NonNull
    private static ZIAMLoginModel getZiamLoginModel(String url) {
        ZIAMLoginModel ziamLoginModel = null;
        for(ZIAMLoginModel supportedDc : IAMConfig.getInstance().getSupportedDCs()) { // For signup Always com can be applicable DC
            if(ZIAMDC.Companion.getCOM().getCountryCode().equals(supportedDc.getZiamdc().getCountryCode())){
                ziamLoginModel = supportedDc;
                ziamLoginModel.setSignUPURL(url);
                break;
            }
        }
        if(ziamLoginModel == null) {
            ziamLoginModel = new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), url,null);
        }
        return ziamLoginModel;
    }

    /**
     * @return oauth url
     */
    static String getIAMOAuthURL(Context context, String scope, Map<String, String> paramMap) {
        // With no website URL, the base comes from IAMConfig.
        return getIAMOAuthURL(context, scope, paramMap, null);
    }

    static String getInitialAccountsURL(Context context) {
        String accountsBaseUrl = null;
        // Returns null when the app defines no iam_server_url string.
        int id = context.getResources().getIdentifier("iam_server_url", "string", context.getPackageName());
        if (id != 0) {
            accountsBaseUrl = context.getResources().getString(id);
        }
        return accountsBaseUrl;
    }

    static String getRedirectURL(Context applicationContext) {
        int id = applicationContext.getResources().getIdentifier("redir_url", "string", applicationContext.getPackageName());
        // There is no zero check here, so a missing redir_url resource makes getString throw
        // Resources.NotFoundException.
        String redirectURL = applicationContext.getResources().getString(id);
        return redirectURL;
    }

    static HashMap<String, String> getIAMOAuthParams(Context context, String oauthScope, Map<String, String> regionalParamMap) {
        // Regional params are added last, so they overwrite any same-named default set here.
        HashMap<String, String> oauthParams = new HashMap<>();

        if (!IAMConfig.getInstance().shouldSkipSendingScopes()) {
            oauthParams.put("scope", oauthScope);
        }
        oauthParams.put("client_id", IAMConfig.getInstance().getCid());
        oauthParams.put("redirect_uri", IAMConfig.getInstance().getRedirectUrl());
        oauthParams.put("response_type", "code");
        String s_id = PreferenceHelper.getFromEncryptedPrefAndSharedPref(context, "publickey");
        // ss_id is null when no public key is stored yet, and appendParamMap then drops it.
        oauthParams.put("ss_id", s_id);
        oauthParams.put("access_type", "offline");
        // The redirect is taken only with this state back (IAMOAuth2SDKImpl.handleRedirection).
        oauthParams.put("state", IAMOAuth2SDK.getInstance(context).setAndGetStateForRedirection(context, -1));
        if (IAMConfig.getInstance().getMdmToken() != null) {
            oauthParams.put("token", Util.generateMdmToken(true));
        }
        // verify_app is null when encryption fails, so it is dropped too.
        oauthParams.put("verify_app", getAppVerifyParams(context));

        if(IAMConfig.getInstance().isMigrartedFromV2()){
            oauthParams.put("is_android", "true");
        }

        if (regionalParamMap != null && !regionalParamMap.isEmpty()) {
            oauthParams.putAll(regionalParamMap);
        }

        return oauthParams;
    }


    static String getIAMOAuthURL(Context context, String oauthScope, Map<String,String> regionalParamMap, String websiteURLFromOpenURL) {
        HashMap<String, String> iamOauthParams = getIAMOAuthParams(context, oauthScope, regionalParamMap);
        String iamBaseURL = null;
        // A non-null website URL replaces the configured base, and /oauth/v2/mobile/auth is
        // appended to either one.
        if (websiteURLFromOpenURL != null) iamBaseURL = websiteURLFromOpenURL;
        else {
            iamBaseURL = IAMConfig.getInstance().getAccountsBaseUrl();
        }

        Uri parseUri = Uri.parse(iamBaseURL + "/oauth/v2/mobile/auth");
        return appendParamMap(parseUri, iamOauthParams).toString();
    }

    static String getVerifyPushUrl(Context context, UserData cUser, String verifyToken, HashMap<String, String> oauthParams) {
        // verifyToken goes into the path unencoded, before the "?"; the params follow as the
        // query.
        String baseUrl = getBaseUrl(context, cUser) + "/api/v1/account/self/user/self/zappspushstatus/" + verifyToken + "?";
        Uri parsedUri = Uri.parse(baseUrl);
        return appendParamMap(parsedUri, oauthParams).toString();
    }

    static String getReAuthURL() {
        return "relogin";
    }

    static String getIAMOAuthUserInfoURL(String accountBaseUrl) {
        String baseUrl = accountBaseUrl + "/oauth/user/info";
        Uri parsedUri = Uri.parse(baseUrl);
        return parsedUri.toString();
    }

    static String getIAMOAuthTokenURL(String accountBaseUrl) {
        String baseUrl = accountBaseUrl + "/oauth/v2/token";
        Uri parsedUri = Uri.parse(baseUrl);
        return parsedUri.toString();
    }

    static String getScopeTokenUrl(String accountBaseUrl) {
        Uri parseUri = Uri.parse(accountBaseUrl + "/oauth/v2/mobile/addextrascopes");
        return parseUri.toString();
    }

    static String getIDPLoginURL(String selectedIDP) {
        // selectedIDP is joined into the query raw, without percent-encoding.
        return Uri.parse(IAMConfig.getInstance().getAccountsBaseUrl() + "/accounts/fsr" + "?provider=" + selectedIDP).toString();
    }

    static String getAppVerifyParams(Context context) {
        try {
            // deviceName joins model and brand with no separator, so model "M1" and brand "B" give
            // "M1B".
            String DeviceModel = Build.MODEL;
            String brand = Build.BRAND;
            String packageName = context.getPackageName();
            String deviceName = DeviceModel + brand;

            JSONObject appVerifyJsonObject = new JSONObject();
            // A JSONException stops the remaining puts but still encrypts what was added; any
            // other exception makes the method return null.
            try {
                appVerifyJsonObject.put("deviceModel", DeviceModel);
                appVerifyJsonObject.put("packageName", packageName);
                appVerifyJsonObject.put("deviceName", deviceName);
                appVerifyJsonObject.put("timestamp", System.currentTimeMillis());
                if (DeviceIDHelper.getDeviceId(context) != null)
                    appVerifyJsonObject.put("deviceId", DeviceIDHelper.getDeviceId(context));
            } catch (JSONException e) {
                LogUtil.sendLogs(e, context);
            }
            byte[] appVerifyByteData;

            String appVerifyParams = appVerifyJsonObject.toString();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            appVerifyByteData = appVerifyParams.getBytes();

            // Only the encrypted form is returned.
            return CryptoUtil.cipherGCMEncryption(appVerifyByteData);
        } catch (Exception e) {
            LogUtil.sendLogs(e);
            return null;
        }
    }

    /**
     * Carries the same device fields plus the app versionName and a fixed library version,
     * returned as plain JSON text without encryption.
     */
    static String getAppVerifyParamsForUpdateDeviceDetails(Context context) {
        String deviceModel = Build.MODEL;
        String deviceName = deviceModel + Build.BRAND;
        JSONObject appVerifyParamJsonObject = new JSONObject();
        try {
          // versionName is read before any put, so a NameNotFoundException here leaves the
          // returned JSON as an empty object.
          String app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appVerifyParamJsonObject.put("deviceModel", deviceModel);
            appVerifyParamJsonObject.put("deviceName", deviceName);
            appVerifyParamJsonObject.put("app_version", app_version);
            appVerifyParamJsonObject.put("ssokit_version", "6.4.6-beta9");
            if (DeviceIDHelper.getDeviceId(context) != null)
                appVerifyParamJsonObject.put("deviceId", DeviceIDHelper.getDeviceId(context));
        } catch (JSONException e) {
            LogUtil.sendLogs(e, context);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.sendLogs(e, context);
        }
        return appVerifyParamJsonObject.toString();
    }

    static String getRevokeTokenURL(String accountBaseUrl) {
        return Uri.parse(accountBaseUrl + "/oauth/v2/token/revoke").toString();
    }

    static String getInactiveRefreshTokenUrl(String accountBaseUrl, String inactiveRefreshToken) {
        String baseUrl = accountBaseUrl + "/oauth/v2/mobile/inactive/token";
        Uri parsedUri = Uri.parse(baseUrl);
        HashMap<String, String> params = new HashMap<>();
        // A null token is left out of the query by appendParamMap.
        params.put("inc_token", inactiveRefreshToken);
        params.put("redirect_uri", IAMConfig.getInstance().getRedirectUrl());
        return appendParamMap(parsedUri, params).toString();
    }

    static String getUnconfirmedUserUrl(Context context, String accountBaseUrl, String uncToken) {
        String baseUrl = accountBaseUrl + "/oauth/v2/mobile/unconfirmed";
        Uri parsedUri = Uri.parse(baseUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("unc_token", uncToken);
        params.put("redirect_uri", IAMConfig.getInstance().getRedirectUrl());

        return appendParamMap(parsedUri, params).toString();
    }

    static String getIntegrityVerificationUrl(String baseUrl) {
        // Plain concatenation with no Uri.parse, so the base is used verbatim.
        return baseUrl + "/oauth/v2/mobile/verifyintegrity";
    }

    static String getIntegrityNonceUrl(String baseUrl) {
        // Also built by plain concatenation of the given base.
        return baseUrl + "/oauth/v2/mobile/nonce";
    }

    static String getNativeFederatedSignInUrl(String baseUrl) {
        return Uri.parse(baseUrl + "/oauth/v2/native/init").toString();
    }

    static String getJwtTokenUrl(String baseUrl) {
        return Uri.parse(baseUrl + "/oauth/v2/mobile/getremotejwt").toString();
    }


    /**
     * Adds each entry whose key and value are both non-null as an encoded query parameter, after
     * any query srcUri already has. Order follows the map's iteration, which HashMap leaves
     * unspecified. A key already in srcUri is appended again, not replaced. A null map throws
     * NullPointerException, and an empty one returns srcUri unchanged.
     */
    static Uri appendParamMap(Uri srcUri,Map<String, String> params) {
        Uri.Builder uriBuilder = srcUri.buildUpon();
        Set<String> paramsKey = params.keySet();
        for (String key : paramsKey) {
            if (key != null && params.get(key) != null) {
                uriBuilder.appendQueryParameter(key, params.get(key));
            }
        }
        return uriBuilder.build();
    }


    static String getWebPageUrlWithTempToken(String baseurl, String tempToken){
        HashMap<String, String> params = new HashMap<>();
        params.put("temp_token",tempToken);
        // Base B gives B/account/v1/websession?temp_token=<token>.
        Uri uri = URLUtils.appendParamMap(Uri.parse(baseurl+"/account/v1/websession"), params);
        return uri.toString();
    }

    static String getActivationTokenForHandShakeUrl(String accountsBaseUrl, String activationToken){
        HashMap<String,String> params = new HashMap<>();
        params.put("handshakeId",activationToken);
        return URLUtils.appendParamMap(Uri.parse(accountsBaseUrl+"/oauth/v2/internal/inactive/token"),params).toString();
    }



    static String getDeviceVerifyURL(String deviceToken, String accountBaseUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_verify_token",deviceToken);
        // deviceType and appid are the same fixed values on every call.
        params.put("deviceType","1");
        params.put("appid","prd");
        String baseUrl = accountBaseUrl + "/oauth/mobileapp/verify";
        Uri parsedUri = Uri.parse(baseUrl);
        Uri uri = URLUtils.appendParamMap(parsedUri,params);
        return uri.toString();
    }

    static String getTempTokenForPresentingWebPage(String accountsBaseUrl) {
        return Uri.parse(accountsBaseUrl+"/api/v1/ssokit/token").toString();
    }

    static String getOpenWebPageURL(String dc, String temp_token,String secondDomain,HashMap<String,String> params){
        HashMap<String, String> hashParams = new HashMap<>();
        hashParams.put("temp_token",temp_token);
        // Caller params go in after temp_token, so a temp_token entry in params takes its place.
        if(params != null){
            hashParams.putAll(params);
        }
        Uri uri = URLUtils.appendParamMap(Uri.parse(dc+"/ssokit/"+secondDomain),hashParams);
        return uri.toString();
    }

    static String getOpenReAuthPageURL(String dc, String temp_token,String action_id,String secondDomain,HashMap<String,String> params){
        HashMap<String, String> hashParams = new HashMap<>();
        hashParams.put("temp_token",temp_token);
        if(action_id != null){
            hashParams.put("action_id",action_id);
        }
        // params must be non-null here; putAll runs last, so same-named entries in it replace
        // temp_token and action_id.
        hashParams.putAll(params);
        Uri uri = URLUtils.appendParamMap(Uri.parse(dc+"/account/v1/"+secondDomain),hashParams);
        return uri.toString();
    }

    static HashMap<String,String> getIAMOAuthUrlParams(Context context){
        // context is unused; the current login model's own map is returned.
        return IAMConfig.getInstance().getCurrentZIAMModel().getLoginParams();
    }


    static String getIAMOAuthTokenUrlForGoogleNative(HashMap<String, String> params) {
        // Same authorize path as getIAMOAuthURL, but only the caller's params are sent, with no
        // default OAuth params added.
        Uri parsedUri=Uri.parse(IAMConfig.getInstance().getAccountsBaseUrl()+"/oauth/v2/mobile/auth");
        return URLUtils.appendParamMap(parsedUri, params).toString();
    }

}
