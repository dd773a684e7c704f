/*
 * Shows a rating prompt over the current screen with a happy and a sad button, then a follow-up
 * panel for whichever one is tapped. onCreate hides both option panels by shifting them right by
 * rating_container_width, then animates the buttons into place after 100 ms. onClick slides the
 * button row left and the matching panel in, setting onHappyOption or onSadOption. onBackPressed
 * reads those flags to slide them back instead of closing. Panel buttons open the app store or
 * feedback and close the screen, and most taps log an Analytics event.
 */
package com.zoho.bcr.rating;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.activities.BaseAppCompatActivity;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.widget.CustomTextView;

public class ZRatingActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private View mMaskLayout;
    private AppCompatImageView happyBtn;
    private AppCompatImageView sadBtn;
    private CustomTextView title;
    private CustomTextView description;
    /**
     * Width of the rating container in pixels, used as the off-screen offset. With a width of 300,
     * the panels rest at translationX 300 and the button row moves to -300 when a panel is shown.
     */
    private float width;
    private LinearLayout happyOptions;
    private LinearLayout sadOptions;
    private LinearLayout smileyContainer;
    /**
     * Set when a smiley tap slides its panel in. onClick uses it to ignore a repeat tap, and
     * onBackPressed clears it while sliding the panel out.
     */
    private boolean onSadOption = false;
    private boolean onHappyOption = false;

    private void openMarketPlace() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String storePrefix = "market://details?id=";
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        if (installerPackageName != null) {
            if (installerPackageName.equals("com.amazon.venezia")) {
                storePrefix = "amzn://apps/android?p=";
            } else if (installerPackageName.equals("com.sec.android.app.samsungapps") || installerPackageName.equals("com.sec.knox.containeragent")) {
                storePrefix = "samsungapps://ProductDetail/";
            }
        }
        intent.setData(Uri.parse(storePrefix + getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // setUserRated runs before startActivity inside the try, so it is called even when no
            // app handles the link and the toast is shown instead.
            setUserRated();
            startActivity(intent);
        } catch (Exception e) {
            Log.e("market store", String.valueOf(e.getMessage()));
            Toast.makeText(this, "Store app not found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs a 500 ms animation of one float property; the overshoot interpolator goes past the
     * target value and settles back, which gives the smileys their pop.
     */
    private void scaleAnimate(View view, String property, float from, float to) {
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(view, property,
                from, to).setDuration(500);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the closing animation, matching the call at the start of
        // onCreate.
        overridePendingTransition(0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBackPressed() {
        // Back first undoes an open panel: the title and label are restored, the row returns to 0
        // and the panel goes back to width over 300 ms. The screen closes only when no panel is
        // open.
        if (onHappyOption) {
            title.setText(getString(R.string.how_s_it_going));
            description.setText(getString(R.string.rating_label));
            onHappyOption = false;
            ObjectAnimator.ofFloat(smileyContainer, "translationX", 0).setDuration(300).start();
            ObjectAnimator.ofFloat(happyOptions, "translationX", width).setDuration(300).start();

        } else if (onSadOption) {
            title.setText(getString(R.string.how_s_it_going));
            description.setText(getString(R.string.rating_label));
            onSadOption = false;
            ObjectAnimator.ofFloat(smileyContainer, "translationX", 0).setDuration(300).start();
            ObjectAnimator.ofFloat(sadOptions, "translationX", width).setDuration(300).start();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        // rating_container also routes taps here but matches no branch, so a tap on it does
        // nothing, while a tap on mask_layout skips the prompt.
        if (v.getId() == R.id.mask_layout) {
            Analytics.logEvent("ZRatingActivity","RATEUS","RATE_SKIP","");
            finish();
        } else if (v.getId() == R.id.happy_btn) {
            Analytics.logEvent("ZRatingActivity","RATEUS","THUMBSUP","");
            // The flag check keeps a second tap from restarting the slide, but the Analytics event
            // above is still logged on each tap.
            if (!onHappyOption) {
                title.setText("");
                description.setText(getString(R.string.we_are_glad));
                ObjectAnimator.ofFloat(smileyContainer, "translationX", -width).setDuration(300).start();
                ObjectAnimator.ofFloat(happyOptions, "translationX", 0).setDuration(300).start();
                onHappyOption = true;
            }
        } else if (v.getId() == R.id.sad_btn) {
            Analytics.logEvent("ZRatingActivity","RATEUS","THUMBSDOWN","");
            if (!onSadOption) {
                title.setText("");
                description.setText(getString(R.string.we_are_sad));
                ObjectAnimator.ofFloat(smileyContainer, "translationX", -width).setDuration(300).start();
                ObjectAnimator.ofFloat(sadOptions, "translationX", 0).setDuration(300).start();
                onSadOption = true;
            }
        } else if (v.getId() == R.id.dont_ask_btn) {
            // Unlike the other branches, this one logs no Analytics event.
            setUserRated();
            finish();
        } else if (v.getId() == R.id.rate_us_btn) {
            Analytics.logEvent("ZRatingActivity","RATEUS","SAD_OPTION_RATE_US","");
            openMarketPlace();
            // finish runs right after openMarketPlace, whether or not the store opened.
            finish();
        } else if (v.getId() == R.id.rate_us_btn1) {
            Analytics.logEvent("ZRatingActivity","RATEUS","HAPPY_OPTION_RATE_US","");
            openMarketPlace();
            finish();
        }
        else if (v.getId() == R.id.send_feedback_btn) {
            Analytics.logEvent("ZRatingActivity","RATEUS","SAD_OPTION_SEND_FEEDBACK","");
            openFeedBack();
            // The screen closes 200 ms after openFeedBack instead of at once.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else if (v.getId() == R.id.send_feedback_btn1) {
            Analytics.logEvent("ZRatingActivity","RATEUS","HAPPY_OPTION_SEND_FEEDBACK","");
            openFeedBack();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the opening transition is also disabled.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rating);
        mMaskLayout = findViewById(R.id.mask_layout);
        mMaskLayout.setOnClickListener(this);
        happyBtn = findViewById(R.id.happy_btn);
        happyBtn.setOnClickListener(this);
        sadBtn = findViewById(R.id.sad_btn);
        sadBtn.setOnClickListener(this);
        title = findViewById(R.id.rate_title);
        description = findViewById(R.id.description);
        ((CustomTextView) findViewById(R.id.rate_us_btn)).setOnClickListener(this);
        ((CustomTextView) findViewById(R.id.send_feedback_btn)).setOnClickListener(this);
        ((CustomTextView) findViewById(R.id.rate_us_btn1)).setOnClickListener(this);
        ((CustomTextView) findViewById(R.id.send_feedback_btn1)).setOnClickListener(this);
        smileyContainer = findViewById(R.id.smiley_container);
        sadOptions = findViewById(R.id.sad_options);
        happyOptions = findViewById(R.id.happy_options);
        width = getResources().getDimension(R.dimen.rating_container_width);
        sadOptions.setTranslationX(width);
        happyOptions.setTranslationX(width);
        // The dont-ask button gets a listener and becomes visible only when the caller passes
        // showNotToAskAgain as true. Otherwise it is gone and cannot be tapped.
        boolean noDontASK = getIntent().getBooleanExtra("showNotToAskAgain", false);
        if (noDontASK) {
            title.setText(getString(R.string.tell_us_your_exp));
            findViewById(R.id.dont_ask_btn).setOnClickListener(this);
            findViewById(R.id.dont_ask_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dont_ask_btn).setVisibility(View.GONE);
        }
        ((RelativeLayout) findViewById(R.id.rating_container)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        // The runnable runs 100 ms later on the main thread, so the setScale calls at the end of
        // onCreate hold the smileys at 0.5 and 1.5 until then. It then shows the mask and fades it
        // to 0.3 alpha.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mMaskLayout.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(mMaskLayout, "alpha", 0F, 0.3F).start();
                scaleAnimate(happyBtn, "scaleX", 0.5F, 1);
                scaleAnimate(happyBtn, "scaleY", 0.5F, 1);
                scaleAnimate(sadBtn, "scaleX", 1.5f, 1);
                scaleAnimate(sadBtn, "scaleY", 1.5F, 1);
            }
        }, 100L);
        happyBtn.setScaleX(0.5F);
        happyBtn.setScaleY(0.5F);
        sadBtn.setScaleX(1.5F);
        sadBtn.setScaleY(1.5F);
    }
}
