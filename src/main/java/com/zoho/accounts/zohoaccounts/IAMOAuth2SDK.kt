/*
 * Declares the SDK's public calls; getInstance hands back the IAMOAuth2SDKImpl singleton. A
 * sign-in goes in order: init, optionally setSupportedDC, a login or account-chooser call, then
 * handleRedirection from the activity that receives the redirect. Token calls then serve the
 * current user, kept across restarts.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.listener.SsoKitAbiErrorListener
import com.zoho.accounts.zohoaccounts.pojo.SilentVerificationConfigs
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack

/**
 * The sign-in SDK as the app calls it: sign in through the accounts server's page in a Custom Tab, keep the
 * signed-in users and their tokens, hand out (and refresh) access tokens, add scopes, sign out.
 */
abstract class IAMOAuth2SDK {
    /**
     * Setting null clears the stored zuid; reading reloads the user from the database when none is
     * cached.
     */
    abstract var currentUser: UserData?

    abstract val isUserSignedIn: Boolean

    /**
     * Must run before a sign-in page opens, since it sets the client id, redirect URL and scopes
     * used there.
     */
    abstract fun init(scopes: String, appName: String)

    abstract fun setSupportedDC(supportedDCs: ArrayList<ZIAMLoginModel>, environmentType: EnvironmentType)

    abstract fun setAbiFailedListener(listener: SsoKitAbiErrorListener)

    abstract fun presentAccountChooser(activity: FragmentActivity, callback: IAMTokenCallback)

    abstract fun presentLoginScreen(activity: Activity, callback: IAMTokenCallback, params: HashMap<String, String>? = null)

    abstract fun presentWeChatLogin(activity: Activity, wechatAppId: String?, callback: IAMTokenCallback)

    /**
     * Finishes the activity and fails unless the redirect's state equals the one last stored.
     */
    abstract fun handleRedirection(activity: Activity)

    abstract fun getToken(callback: IAMTokenCallback)

    /**
     * Runs on the caller's thread and returns the token, unlike the callback form.
     */
    abstract fun getToken(userData: UserData): IAMToken

    abstract fun isValidToken(token: IAMToken): Boolean

    abstract fun handleInvalidToken(user: UserData, token: IAMToken, callback: IAMTokenCallback)

    abstract fun enhanceToken(configs: SilentVerificationConfigs, user: UserData?, showPrompt: Boolean, callback: EnhanceTokenCallback)

    abstract fun logoutAndRemoveCurrentUser(listener: OnLogoutListener)

    abstract fun checkAndLogout(user: UserData, reason: ForceTokenReason, callback: CheckAndLogoutCallBack)

    abstract fun transformURL(user: UserData?, url: String): String

    abstract fun transformURL(url: String): String

    abstract fun getUser(zuid: String): UserData?

    abstract fun canShowPrivacyPolicy(context: Context): Boolean

    abstract fun reAuthenticate(user: UserData, actionId: String?, callback: IAMTokenCallback)

    /**
     * Each call stores a new state, so only the latest page's redirect passes.
     */
    abstract fun setAndGetStateForRedirection(context: Context, requestCode: Int): String

    interface OnLogoutListener {
        fun onLogoutSuccess()

        fun onLogoutFailed()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): IAMOAuth2SDK = IAMOAuth2SDKImpl.getInstance(context)
    }
}
