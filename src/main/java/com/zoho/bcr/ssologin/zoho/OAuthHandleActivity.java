/*
 * Handles an OAuth redirect with one of two SDKs. When settings mark a CRM-platform login,
 * IAMClientSDK handles it and that flag is revoked; otherwise IAMOAuth2SDK handles it.
 */
package com.zoho.bcr.ssologin.zoho;

import android.os.Bundle;

import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.bcr.activities.BaseActivity;
import com.zoho.bcr.util.SettingsUtil;

public class OAuthHandleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SettingsUtil settingsUtil = new SettingsUtil(this);
        if(settingsUtil.isLoginForCrmPlatform()){
            IAMClientSDK.getInstance(OAuthHandleActivity.this).handleRedirection(this);
            settingsUtil.revokeLoginPrefsForCrmPlatform();
        }else{
            IAMOAuth2SDK.getInstance(this).handleRedirection(this);
        }


    }

}
