package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;

import com.zoho.accounts.clientframework.database.PortalUser;

import java.util.HashMap;

public abstract class IAMClientSDK {

    private static IAMClientSDKImpl zohoClientSDK;

    /**
     * Initializes the current IAMClientSDK instance with the provided configuration parameters.
     *
     * @param clientId     The client ID for authentication.
     * @param clientSecret The client secret for authentication.
     * @param scope        The scope of the authorization request.
     * @param redirectURI  The redirect URI for the authorization process.
     * @param scheme       The custom URI scheme for the authorization process.
     *
     */
    public abstract void init(String clientId, String clientSecret, String scope, String redirectURI, String scheme);

    /**
     * Initializes the IAMClientSDK instance with the given parameters.
     *
     * @param clientId     The client ID.
     * @param clientSecret The client secret.
     * @param scope        The scope of the authorization.
     * @param redirectURI  The redirect URI for authorization.
     * @param scheme       The hosted page URL scheme.
     * @param loginID      The loginID uniquely identifies the user within the application. It serves as a distinctive marker for the authorized user.
     */
    public abstract void init(String clientId, String clientSecret, String scope, String redirectURI, String scheme, String loginID);

    /**
     * Presents the login screen to the user for authorization via the provided IAMTokenCallback.
     *
     * @param activity  The context from which the login screen is presented.
     * @param callback  An instance of IAMTokenCallback to handle the authorization response.
     * @param paramsMap An optional HashMap containing additional parameters required for the authorization process.
     */
    public abstract void presentLoginScreen(Context activity, IAMTokenCallback callback, HashMap<String, String> paramsMap);

    /**
     * Retrieves the authorization token associated with the provided loginId.
     *
     * @param loginId  The loginId used to identify the authorized user.
     * @param callback An instance of IAMTokenCallback to handle the authorization response.
     */
    public abstract void getToken(String loginId, IAMTokenCallback callback);

    public abstract void revoke(String loginID, LogoutListener logoutListener);

    public abstract void checkAndLogout(PortalUser portalUser, CheckAndLogoutCallBack checkAndLogoutCallBack);

    public abstract boolean isPortalUserSignedIn(String loginId);

    public abstract void handleRedirection(Activity redirectActivity);

    public abstract PortalUser getCurrentUser();

    public static IAMClientSDK getInstance(Context context) {
        if (zohoClientSDK == null) {
            zohoClientSDK = IAMClientSDKImpl.getInstance(context);
        }
        return zohoClientSDK;
    }

    abstract void setSpecialCaseScope(String scope);

    abstract void setSpecialCaseUser(String email);


}
