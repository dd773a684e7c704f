/*
 * Room result row that embeds one user record and attaches the token rows whose zuid equals that
 * user's ZUID. It turns the record into UserData. It reads the refresh token from AccountManager
 * for SSO accounts inside the SSO host app and from TokenHandler otherwise. After a token fetch it
 * decides, through a CheckAndLogoutCallBack, whether the user is logged out or retained.
 */
package com.zoho.accounts.zohoaccounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Embedded;
import androidx.room.Relation;

import com.zoho.accounts.zohoaccounts.database.TokenTable;
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack;

import java.util.List;

import kotlin.text.StringsKt;

public final class ZohoUser {
    @Relation(
            parentColumn = "ZUID",
            entityColumn = "zuid"
    )
    private List<TokenTable> tokenTable;

    @Embedded
    private UserTable user;

    public final List<TokenTable> getTokenTable() {
        return tokenTable;
    }

    public final UserTable getUser() {
        return this.user;
    }

    public final UserData getUserData() {
       // The integer flags isOneAuth and signedIn become true only when they equal 1.
       UserData userData = new UserData(user.ZUID,user.email,user.displayName,user.isOneAuth == 1, user.location, user.currentScopes,user.baseUrl,user.signedIn == 1,user.locale, user.gender,user.firstName,user.lastName,user.timeZone,user.profilePicUpdatedTime,user.profileUpdatedTime,user.appLockStatus,user.mfaWithBioMetricConfigured,user.mfaSetupCompleted,user.locationMeta);
        return userData;
    }

    /**
     * Inside the SSO host app, SSO accounts keep their refresh token in AccountManager under
     * "refresh_token". All other cases read the "RT" token through TokenHandler.
     */
    public final String getRefreshToken$library_release(@NonNull Context context){
        if(Util.isOneAuth(context) && user.isSsoAccount()){
            Account account = TokenUtil.getAccountFromAccountManager(context, getUser());
            AccountManager accountManager = AccountManager.get(context);
            return accountManager.peekAuthToken(account,"refresh_token");
        }else{
            return TokenHandler.Companion.getInstance(context).getIamTokenFromUserWithToken(this, "RT").getToken();
        }
    }

    public final void invalidateCache(@NonNull Context context) {
        TokenHandler.Companion.getInstance(context).invalidateCacheForUser(user.ZUID);
    }

    /**
     * When login is restricted to one configured email, a user whose email differs, compared
     * ignoring case, is revoked as a side effect and reported as restricted.
     */
    public final boolean isRestrictedUser(@NonNull Context context){
        String appLockedId = IAMConfig.getInstance().getRestrictedEmail();
        if (IAMConfig.getInstance().isLoginRestricted() && appLockedId !=null && !StringsKt.equals(appLockedId,user.email, true)){
            AccountsHandler accountsHandler = AccountsHandler.Companion.getInstance(context);
            accountsHandler.revoke(false, getUserData(),null);
            return true;
        }else{
            return false;
        }
    }

    /**
     * A null token is treated as a general_error token and so retains the user. Only
     * invalid_mobile_code logs out. A stored user is deleted first, and logoutUser is called once
     * either way.
     */
    final void checkAndLogoutUser(@NonNull Context context,@Nullable IAMToken iamToken,@NonNull CheckAndLogoutCallBack callBack){
        UserData user = IAMOAuth2SDK.Companion.getInstance(context)
                .getUser(this.user.ZUID);
        iamToken = iamToken == null ? new IAMToken(IAMErrorCodes.general_error) : iamToken;
        if (iamToken.getStatus() == IAMErrorCodes.invalid_mobile_code) {
            if (user != null) {
                AccountsHandler.Companion.getInstance(context).deleteAndRemoveUser(user);
                callBack.logoutUser();
            }
            if (user == null){
                callBack.logoutUser();
            }
        } else {
            callBack.retainUser(iamToken);
        }
    }
}
