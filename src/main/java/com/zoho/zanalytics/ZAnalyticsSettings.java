/*
 * Settings screen with three switches for sharing usage stats, crash reports and email identity.
 * Initial switch states come from the stored user info when present, or from preference flags
 * otherwise; in that second case the email row stays hidden. Each switch change calls the matching
 * ZAnalytics method, and while user info exists the email row is shown only when stats or crash
 * sharing is on. The screen also applies the library's locale, an optional theme passed in the
 * intent, and a status bar colour taken from the theme.
 */
package com.zoho.zanalytics;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zoho.zanalytics.databinding.ActivityZanalyticsSettingsBinding;

/**
 * Class to create the Analytics settings privacy UI
 */

public class ZAnalyticsSettings extends AppCompatActivity {

    ActivityZanalyticsSettingsBinding uiBinding = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.applyLocale(ZAnalyticsSettings.this);
        // The extra "theme" holds a style resource; -1 means none was passed and the activity
        // keeps its declared theme. It is applied before setContentView so the inflated layout
        // uses it.
        int theme = getIntent().getIntExtra("theme", -1);
        if(theme != -1) setTheme(theme);
        uiBinding = DataBindingUtil.setContentView(this, R.layout.activity_zanalytics_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Analytics");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        final UInfo currentUInfo = UInfoProcessor.getUInfo();

        //fetching user info
        if (currentUInfo == null) {
            uiBinding.includeEmail.setVisibility(View.GONE);
            // Without user info there is no email to share, so only the two preference-backed
            // switches are filled.
            uiBinding.shareStatsSwitch.setChecked(PrefWrapper.getData("is_enabled"));
            uiBinding.shareCrashSwitch.setChecked(PrefWrapper.sendCrashAlone());
        } else {
            String crash = currentUInfo.getSendCrash();
            String send = currentUInfo.getDontSend();

            // The email row shows when crash reporting is on or stats sending is on, the same rule
            // the switch listeners below apply.
            if (crash.equals("true") || !send.equals("true")) {
                uiBinding.includeEmail.setVisibility(View.VISIBLE);
                // Email sharing is shown as on whenever the stored anonymous flag is anything
                // other than "true".
                uiBinding.shareEmailSwitch.setChecked(currentUInfo.getAnonymous().equals("true") ? false : true);
            } else {
                uiBinding.includeEmail.setVisibility(View.GONE);
            }

            uiBinding.shareStatsSwitch.setChecked(send.equals("true") ? false : true);
            uiBinding.shareCrashSwitch.setChecked(crash.equals("true") ? true : false);
        }


        //crash switch change event handler
        uiBinding.shareCrashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ZAnalytics.reportCrashForCurrentUser();
                } else {
                    ZAnalytics.dontReportCrashForCurrentUser();
                }
                // Visibility is adjusted only when user info existed at creation; otherwise the
                // email row stays hidden.
                if (currentUInfo != null) {
                    if (isChecked || uiBinding.shareStatsSwitch.isChecked()) {
                        uiBinding.includeEmail.setVisibility(View.VISIBLE);
                    } else {
                        uiBinding.includeEmail.setVisibility(View.GONE);
                    }
                }
            }
        });
        //stats switch change event handler
        uiBinding.shareStatsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ZAnalytics.enable((Application) getApplicationContext());
                } else {
                    ZAnalytics.disable((Application) getApplicationContext());
                }
                if (currentUInfo != null) {
                    if (isChecked || uiBinding.shareCrashSwitch.isChecked()) {
                        uiBinding.includeEmail.setVisibility(View.VISIBLE);
                    } else {
                        uiBinding.includeEmail.setVisibility(View.GONE);
                    }
                }
            }
        });

        //email switch change event handler
        uiBinding.shareEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Each change builds a new user instance; trackWithEmailId and
                    // trackAnonymously update stored info only when user info exists, and
                    // otherwise do nothing.
                    ZAnalytics.getUserInstance().trackWithEmailId();
                } else {
                    ZAnalytics.getUserInstance().trackAnonymously();
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            // Setting the status bar colour needs the translucent-status flag cleared and system
            // bar background drawing enabled; otherwise the colour is not shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            TypedValue typedValue = new TypedValue();
            // Resolves colorPrimaryDark from the current theme, including one set from the intent
            // extra, and uses its raw colour value.
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            window.setStatusBarColor(typedValue.data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) closes the screen; every item is reported as handled because true is
        // returned for all of them.
        if(item.getItemId()==android.R.id.home)
            finish();
        return true;
    }

    @Override
    protected void onResume() {
        // Re-applies the library's locale each time the screen comes back to the foreground,
        // before the framework resume runs.
        Utils.applyLocale(ZAnalyticsSettings.this);
        super.onResume();
    }
}
