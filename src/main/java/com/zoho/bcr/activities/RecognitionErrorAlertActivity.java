/*
 * Alert shown after a card image fails recognition, offering tips, a retake, a switch to manual
 * capture and a support link. Retake just finishes, so the caller gets no result data. The manual
 * switch finishes with RESULT_OK and an isManual extra set to true. The manual button is shown
 * only when the scanner preference reports auto camera mode.
 */
package com.zoho.bcr.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.scanner.zocr.ZohoOCRPreference;

public class RecognitionErrorAlertActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private BCRTextView tipsText;
    private BCRTextView retakeBtn;
    private BCRTextView manualModeBtn;
    private BCRTextView supportText;
    private String cardPath;

    /**
     * Binds the four text views to onClick; the manual-mode button is hidden unless isAutoMode
     * returns true.
     */
    private void initViews() {
        tipsText = (BCRTextView) findViewById(R.id.tip_text);
        tipsText.setOnClickListener(this);

        retakeBtn = (BCRTextView) findViewById(R.id.retake_btn);
        retakeBtn.setOnClickListener(this);

        manualModeBtn = (BCRTextView) findViewById(R.id.switch_manual_mode_btn);
        manualModeBtn.setOnClickListener(this);

        if (!isAutoMode()) {
            manualModeBtn.setVisibility(View.GONE);
        }

        supportText = (BCRTextView) findViewById(R.id.support_text);
        supportText.setOnClickListener(this);
    }

    /**
     * get currently selected auto mode or manual mode
     *
     * @return true when auto mode is selected
     */
    public boolean isAutoMode() {
        // The camera keeps its mode in the scanner's preference: 2 is auto.
        return new ZohoOCRPreference().getCameraMode(this) == 2;
    }

    /**
     * Tips opens TipsActivity on top and leaves this alert in place; retake finishes without
     * calling setResult, so the caller receives RESULT_CANCELED with no data.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tip_text) {
            Intent intent = new Intent(RecognitionErrorAlertActivity.this, TipsActivity.class);
            startActivity(intent);

        } else if (id == R.id.retake_btn) {
            finish();

        } else if (id == R.id.switch_manual_mode_btn) {
            switchToManualMode();
            finish();

        } else if (id == R.id.support_text) {
            openFeedBack();

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // On API levels 26 and 27 no orientation is requested; on every other level the screen is
        // locked to portrait, before super.onCreate runs.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_alert);
        cardPath = getIntent().getStringExtra("image_path");

        // Stretches the window to fill the screen in both directions after the content view is
        // set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();

    }

    /**
     * Packs the result the calling activity reads: RESULT_OK plus an isManual extra set to true.
     */
    public void switchToManualMode() {
        Intent data = new Intent();
        data.putExtra("isManual", true);

        setResult(RESULT_OK, data);
        finish();
    }
}
