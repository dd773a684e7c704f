/*
 * Finds the platform AccountManager account that backs a signed-in user, removes a user from local
 * storage, and shifts token expiry times. An account is looked up first under the account type
 * from getSsoPackageName(true), using the stored account-manager name, and then under
 * getSsoPackageName(false), using the email. deleteAndRemoveUser deletes the user's database row
 * by ZUID, clears that user's cache, then removes them as current user.
 */
package com.zoho.accounts.zohoaccounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import androidx.annotation.Nullable;

public class TokenUtil {


    /**
     * Returns null when neither lookup finds an account.
     */
    @Nullable
    static Account getAccountFromAccountManager(Context context, UserData userData) {
        Account accountFromAccount = getAccountFromAccountManager(context, IAMConfig.getInstance().getSsoPackageName(true), userData.getAccountManagerAccName());
        if (accountFromAccount == null) {
            return getAccountFromAccountManager(context, IAMConfig.getInstance().getSsoPackageName(false), userData.getEmail());
        } else {
            return accountFromAccount;
        }
    }

    /**
     * Same two-step lookup as the UserData variant, reading the email field directly.
     */
    static Account getAccountFromAccountManager(Context context, UserTable userTable) {
        Account accountFromAccount = getAccountFromAccountManager(context, IAMConfig.getInstance().getSsoPackageName(true), userTable.getAccountManagerAccName());
        if (accountFromAccount == null) {
            return getAccountFromAccountManager(context, IAMConfig.getInstance().getSsoPackageName(false), userTable.email);
        } else {
            return accountFromAccount;
        }
    }

    /**
     * Names are matched ignoring case, and the first match is returned. Returns null when nothing
     * matches, or when AccountManager throws after logging the error.
     */
    private static Account getAccountFromAccountManager(Context context, String packageName, String accountNameWithoutPackage) {
        try {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType(packageName);
            for (Account account : accounts) {
                if (account.name.equalsIgnoreCase(accountNameWithoutPackage)) {
                    return account;
                }
            }
            return null;
        } catch (Exception e) {
            LogUtil.sendLogs(e, context);
            return null;
        }
    }


    private static void deleteAndRemoveSsoUser(Context context, ZohoUser zohoUser) {
        // The database row goes first, then the cache, then the current-user entry.
        DBHelper.getInstance(context).deleteUser(zohoUser.getUser().ZUID);
        zohoUser.invalidateCache(context);
        Util.removeCurrentUser(zohoUser, context);
    }

    private static void deleteAndRemoveGuestUser(Context context, ZohoUser zohoUser) {
        DBHelper.getInstance(context).deleteUser(zohoUser.getUser().ZUID);
        zohoUser.invalidateCache(context);
        Util.removeCurrentUser(zohoUser, context);
    }

    static void deleteAndRemoveUser(Context context, ZohoUser zohoUser) {
        // Both branches run the same three steps in the same order.
        if (zohoUser.getUser().isSsoAccount()) {
            deleteAndRemoveSsoUser(context, zohoUser);
        } else {
            deleteAndRemoveGuestUser(context, zohoUser);
        }
    }

    static Long offSetIfNeeded(Long expireTimeInMills, Boolean sso) {
        // SSO expiry is moved 7 minutes earlier (420,000 ms), so 1,000,000 ms becomes 580,000 ms;
        // other tokens keep their time. A null sso throws on unboxing.
        if (sso) {
            return expireTimeInMills - (7 * 60 * 1000);
        } else {
            return expireTimeInMills;
        }
    }
}
