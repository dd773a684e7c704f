/*
 * Shows a full-screen loading screen with an optional caption, and callers close it through the
 * static stop(). If stop() comes after a start was requested but before onCreate, a pending flag
 * makes onCreate close the screen at once. A 300 ms main-thread check also closes it if it appears
 * later.
 */
package com.zoho.bcr.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

public class LoadingProgressActivity extends BaseActivity {
    private static LoadingProgressActivity instance = null;

    /**
     * Callers set this when they start the activity. stop() clears it when it closes the screen,
     * and otherwise its delayed runnable does.
     */
    public static boolean callToStartActivityMade = false;

    private boolean canAnimate;

    /**
     * Raised by stop() only when no screen exists yet but a start was requested; pendingCanAnimate
     * keeps the exit choice for onCreate.
     */
    private static boolean stopPending = false;
    private static boolean pendingCanAnimate;

    public static void stop(final boolean canAnimate) {
        if (instance != null) {
        	instance.canAnimate = canAnimate;
            instance.finish();
            instance = null;
            callToStartActivityMade = false;
        } else if (callToStartActivityMade) {
            stopPending = true;
            pendingCanAnimate = canAnimate;
        }
        // This is true here only in the pending case, because the first branch has just cleared
        // it, so the delayed check is posted only before the screen exists.
        if (callToStartActivityMade) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getInstance() != null) {
                    	setCanAnimate(getInstance(), canAnimate);
                        getInstance().finish();
                        setInstance(null);
                        stopPending = false;
                    }
                    callToStartActivityMade = false;
                }
            }, 300);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while loading is shown
    }

    @Override
    public void finish() {
    	super.finish();
    	// canAnimate picks slideToBottom or no transition at all; overridePendingTransition(0, 0)
    	// must follow super.finish() to take effect.
    	if (canAnimate) {
    		slideToBottom();
    	}
    	else {
    		overridePendingTransition(0, 0);
    	}
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_layout);
        Log.d("LoadingProgressActivity", "onCreate method");

        if (getIntent().hasExtra("caption"))
            ((BCRTextView) findViewById(R.id.loadingCapt)).setText(getIntent().getStringExtra("caption"));

        // Set last, so a stop() that runs before this point catches the screen through the
        // delayed check or the pending stop below.
        instance = this;

        // A stop() that arrived before onCreate closes the screen now, with the animation choice
        // that stop() was given.
        if (stopPending) {
            stopPending = false;
            canAnimate = pendingCanAnimate;
            finish();
            instance = null;
        }

    }

	private static void setCanAnimate(
			LoadingProgressActivity loadingProgressActivity, boolean canAnimate) {
		loadingProgressActivity.canAnimate = canAnimate;
	}

	private static LoadingProgressActivity getInstance() {
		return instance;
	}

	private static void setInstance(LoadingProgressActivity loadingProgressActivity) {
		instance = loadingProgressActivity;
	}

}
