/*
 * Alert screen that offers a link to the privacy and security settings and a close button. Both
 * actions finish the alert. The link first starts PrivacySecurityActivity, so the alert is not
 * left behind it in the back stack.
 */
package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zoho.android.cardscanner.R;

public class SecurityAlertActivity extends BaseAppCompatActivity {

    private void initViews() {

        findViewById(R.id.manage_security_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecurityAlertActivity.this, PrivacySecurityActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses a PrivacySecurityActivity already in the task
                // rather than stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();

            }
        });

        View closeButton= findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_alert);

        // Set after setContentView so the alert window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();

    }
}
