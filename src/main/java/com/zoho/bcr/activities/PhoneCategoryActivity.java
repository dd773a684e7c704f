/*
 * Pops up a choice of phone category and returns the tapped button's text as "selection" with
 * RESULT_OK, along with the caller's "index". A tap on the dimmed blank area closes it without a
 * result. A "selection" passed in highlights the matching button.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

public class PhoneCategoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in onCreate with "index" copied from the caller, or -1 when absent, so the reply
     * carries the same index back.
     */
    private Intent intent;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.blank_area) {
            finish();
        } else {
            // Every other view with this listener is one of the four category buttons, so the cast
            // holds.
            BCRTextView textView = (BCRTextView) v;
            if (textView.getText() != null) {
                String val = textView.getText().toString();
                intent.putExtra("selection", val);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_category_pop_up);
        BCRTextView phoneBtn = (BCRTextView) findViewById(R.id.phone_btn);
        BCRTextView mobileBtn = (BCRTextView) findViewById(R.id.mobile_btn);
        BCRTextView faxBtn = (BCRTextView) findViewById(R.id.fax_btn);
        BCRTextView otherBtn = (BCRTextView) findViewById(R.id.other_btn);
        View blankArea = findViewById(R.id.blank_area);

        // The blank area is drawn at 30% opacity as a dimmed backdrop.
        ViewHelper.setAlpha(blankArea, 0.3f);
        phoneBtn.setOnClickListener(this);
        mobileBtn.setOnClickListener(this);
        faxBtn.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
        blankArea.setOnClickListener(this);
        intent = new Intent();
        intent.putExtra("index", getIntent().getIntExtra("index", -1));

        String val = getIntent().getStringExtra("selection");
        // Matches are exact and case-sensitive, so for example "mobile" highlights nothing;
        // otherwise no button is preselected.
        if (val != null) {
            if (val.equals("Phone")) {
                phoneBtn.setTextColor(getResources().getColor(R.color.primary_blue_color));
            } else if (val.equals("Mobile")) {
                mobileBtn.setTextColor(getResources().getColor(R.color.primary_blue_color));
            } else if (val.equals("Fax")) {
                faxBtn.setTextColor(getResources().getColor(R.color.primary_blue_color));
            } else if (val.equals("Other")) {
                otherBtn.setTextColor(getResources().getColor(R.color.primary_blue_color));
            }
        }
    }
}
