/*
 * Configures the Zoho IAM OAuth SDK, with every SDK lookup going through the application context.
 * init registers a no-op ABI failure listener, initialises the SDK with a scope string and the
 * app's name and version, and turns off sending scopes. It then limits the supported data centres
 * to COM and CN in the live environment. initWithInitialScopes takes its scopes from settings when
 * they are present, and otherwise from BCRApplication's Australian or default initial set.
 */
package com.zoho.bcr.ssologin.utils;

import android.content.Context;

import com.zoho.accounts.zohoaccounts.EnvironmentType;
import com.zoho.accounts.zohoaccounts.IAMConfig;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.ZIAMDC;
import com.zoho.accounts.zohoaccounts.ZIAMLoginModel;
import com.zoho.accounts.zohoaccounts.listener.SsoKitAbiErrorListener;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.util.SettingsUtil;

import java.util.ArrayList;

public final class IAMOAuth2Manager {
    /**
     * Singleton holder; its methods are static, so AccountUtil also reaches them through INSTANCE.
     */
    public static final IAMOAuth2Manager INSTANCE = new IAMOAuth2Manager();

    private IAMOAuth2Manager() {
    }

    public static final IAMOAuth2SDK getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        return IAMOAuth2SDK.Companion.getInstance(appContext);
    }

    public static final void init(Context context, String initialScopes) {
        Context appContext = context.getApplicationContext();
        ArrayList<ZIAMLoginModel> supportedZIAMLoginModelList;
        IAMOAuth2Manager.getInstance(appContext).setAbiFailedListener(new SsoKitAbiErrorListener() {
            @Override
            public void onAbiFailed() {
            }
        });
        // The app name comes from a fresh AccountUtil on the application context and is null if
        // the package lookup fails.
        IAMOAuth2Manager.getInstance(appContext).init(initialScopes, new AccountUtil(appContext).getAppName());

        IAMConfig.Builder.getBuilder().skipSendingScopes(true);

        supportedZIAMLoginModelList = new ArrayList<>();
        // The supported list is ordered COM then CN, which is the order in which
        // AccountUtil.login's loop would meet them.
        supportedZIAMLoginModelList.add(new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), null, null));
        supportedZIAMLoginModelList.add(new ZIAMLoginModel(ZIAMDC.Companion.getCN(), null, null));


        IAMOAuth2SDK.Companion.getInstance(appContext).setSupportedDC(supportedZIAMLoginModelList, EnvironmentType.LIVE);
    }

    public static final void initWithInitialScopes(Context context) {
        init(context, resolveInitialScopes(context));
    }

    public static final String resolveInitialScopes(Context context) {
        String loadedScopes = new SettingsUtil(context).getLoadedScopes();
        // A saved scope string, even an empty one, wins over the built-in defaults; only null
        // falls through.
        if (loadedScopes != null) {
            return loadedScopes;
        }
        if (BCRApplication.Companion.isAustralia()) {
            return BCRApplication.Companion.getInitialAUScopes();
        } else {
            return BCRApplication.Companion.getInitialScopes();
        }
    }


}
