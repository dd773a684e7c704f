/*
 * Hosts the sign-in URL in a Custom Tab. onCreate reads the url and toolbar colour from the intent
 * and binds through ChromeTabUtil, whose connected callback registers this activity with
 * IAMClientSDKImpl and launches the tab. When the user comes back, onResume finishes the activity.
 * onDestroy unbinds, unregisters and reports user_cancelled to the stored token callback unless
 * the close was marked as intended.
 */
package com.zoho.accounts.clientframework;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;

public class ChromeTabActivity extends AppCompatActivity {

    private ChromeTabUtil chromeTabUtil = null;
    private boolean isReturning = false;
    private boolean isUserClosing = true;

    /**
     * Marks the close as intended and relaunches this activity with CLEAR_TOP, which removes the
     * tab above it; the relaunch intent has no url, so any new instance finishes in onCreate
     * without reporting a cancel.
     */
    void finishActivity() {
        this.isUserClosing = false;
        Intent intent = new Intent(this,ChromeTabActivity.class);
        intent.putExtra("isUserClosing",false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chrome_tab);

        Intent intent = getIntent();
        isUserClosing = intent.getBooleanExtra("isUserClosing",true);
        String url = intent.getStringExtra("com.zoho.accounts.url");
        if (url == null || url.isEmpty()) {
            finish();
        } else {
            int color = intent.getIntExtra("com.zoho.accounts.color",-1);
            chromeTabUtil = new ChromeTabUtil(this, url, color, new ChromeTabUtil.ServiceCallback() {

                @Override
                public void connected(CustomTabsClient customTabsClient) {
                    IAMClientSDKImpl.getInstance(ChromeTabActivity.this).setChromeTabActivity(ChromeTabActivity.this);
                    chromeTabUtil.launchChromeTab();
                    // Set only after the tab is launched, so an onResume before the launch does
                    // not finish the activity.
                    isReturning = true;
                }

                @Override
                public void disconnected() {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (chromeTabUtil != null) {
            chromeTabUtil.unBind();
            chromeTabUtil = null;
        }
        IAMClientSDKImpl.getInstance(this).setChromeTabActivity(null);
        if (isUserClosing) {
            IAMTokenCallback callback = IAMClientSDKImpl.getTokenCallback();
            if (callback != null) {
                callback.onTokenFetchFailed(IAMErrorCodes.user_cancelled);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReturning) finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    void setUserClosing()
    {
        this.isUserClosing = false;
    }
}
