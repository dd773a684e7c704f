/*
 * Settings screen for privacy and security: three rows open the terms page, the privacy policy
 * page and the app lock screen, and two switches show and change the crash-report and usage-report
 * preferences kept by SettingsUtil. onCreate creates the SettingsUtil, sets each switch from the
 * stored value, and only then attaches the switch listeners. Each toggle writes the new
 * preference, logs an analytics event and then calls setTrackingStatus. The custom action bar
 * title is rebuilt on every onResume.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.applock.AppLockActivity;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRTextView;

public class PrivacySecurityActivity extends BaseAppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Points into the custom action bar layout and is reassigned each time setActionBar inflates a
     * new copy of it.
     */
    private BCRTextView title_view;

    /**
     * Created in onCreate and used by both switch listeners, so those listeners depend on onCreate
     * having run first.
     */
    private SettingsUtil settingsUtil;

    /**
     * Replaces the action bar content with a freshly inflated custom view showing the security
     * caption, with the up arrow on and the edit button hidden; returns without change when the
     * activity has no support action bar.
     */
    private void setActionBar(final boolean withEdit) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A transparent icon keeps the home area for the up arrow without drawing an app icon.
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent; its sizing comes from the ActionBar.LayoutParams passed to
        // setCustomView below.
        View viewAc = inflator.inflate(R.layout.actionbar_detailsview, null);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);

        viewAc.findViewById(R.id.edit_btn).setVisibility(View.GONE);

        actionBar.setCustomView(viewAc, params);

        title_view = (BCRTextView) viewAc.findViewById(R.id.title_view);

        title_view.setText(getResources().getString(R.string.security_caption));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //Do nothing
    }

    /**
     * Dispatches on the clicked view's id; ids other than these three do nothing. Terms and
     * privacy both open WebViewActivity and differ only in the boolean extra key and the
     * transition animation.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.eula_btn) {
            Intent intent = new Intent(PrivacySecurityActivity.this, WebViewActivity.class);
            intent.putExtra("termsOfService", true);
            startActivity(intent);
            slideFromRight();
        } else if (id == R.id.privacy_btn) {
            Intent intent = new Intent(PrivacySecurityActivity.this, WebViewActivity.class);
            intent.putExtra("privacyPolicy", true);
            startActivity(intent);
            slideFromBottom();
        } else if (id == R.id.app_lock_btn) {
            Intent intent = new Intent(PrivacySecurityActivity.this, AppLockActivity.class);
            // With SINGLE_TOP and CLEAR_TOP an AppLockActivity already in the task is reused and
            // receives this intent, instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("isComeFromSettings", true);
            startActivity(intent);
            slideFromBottom();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_security);
        settingsUtil = new SettingsUtil(PrivacySecurityActivity.this);

        LinearLayout privacyBTN = (LinearLayout) findViewById(R.id.app_lock_btn);
        privacyBTN.setOnClickListener(this);

        LinearLayout EULA_btn = (LinearLayout) findViewById(R.id.eula_btn);
        EULA_btn.setOnClickListener(this);

        LinearLayout privacy_btn = (LinearLayout) findViewById(R.id.privacy_btn);
        privacy_btn.setOnClickListener(this);

        SwitchCompat crashSwitch = findViewById(R.id.crashReportSwitch);
        // Checked states are restored before the listeners are attached, so this initial
        // setChecked does not rewrite the preference, log an event or update tracking.
        crashSwitch.setChecked(settingsUtil.isCrashReportEnabled());
        SwitchCompat usageSwitch = findViewById(R.id.usageReportSwitch);
        usageSwitch.setChecked(settingsUtil.isUsageReportEnabled());

        crashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    settingsUtil.enableCrashReport();
                    Analytics.logEvent("SettingsScreen", "CRASHREPORT", "ENABLED", "");
                }
                else {
                    settingsUtil.disableCrashReport();
                    Analytics.logEvent("SettingsScreen", "CRASHREPORT", "DISABLED", "");
                }
                // Runs after either branch, so tracking is updated from the preference just
                // written.
                settingsUtil.setTrackingStatus();
            }
        });
        usageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    settingsUtil.enableUsageReport();
                    Analytics.logEvent("SettingsScreen", "USAGEREPORT", "ENABLED", "");
                }
                else {
                    settingsUtil.disableUsageReport();
                    Analytics.logEvent("SettingsScreen", "USAGEREPORT", "DISBLED", "");
                }
                settingsUtil.setTrackingStatus();
            }
        });
    }

    /**
     * The up arrow behaves like the back button; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilding here means the action bar title is set again each time the screen comes back to
     * the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setActionBar(true);
    }
}
