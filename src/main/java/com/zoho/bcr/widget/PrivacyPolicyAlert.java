/*
 * Shows a privacy-policy popup built once in the constructor from an inflated layout, with the
 * resulting dialog held for later calls. Both of its buttons route through onClick, which always
 * closes the dialog. The privacy button first notifies the listener and clears the flag that
 * allows the next popup. Dismissal, from either button or from outside, reports that flag through
 * onDismiss. showAlertDialog displays the popup with a bottom-sheet animation, and on tablets
 * resizes the window and scales the padding to fit.
 */
package com.zoho.bcr.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.util.DisplayUtils;

public final class PrivacyPolicyAlert extends AlertDialog.Builder implements View.OnClickListener {

    public interface PolicyAlertListener {
        void onPrivacyClick();
        void onDismiss(boolean isShowNextPopUp);
    }

    private final AlertDialog mDialog;
    private final PolicyAlertListener mListener;
    /**
     * Starts true and is cleared only by the privacy button, so the value passed to onDismiss is
     * false only after that button was pressed.
     */
    private boolean isShowNextPopup;
    private final LinearLayout mBottomContainer;
    private final BCRTextView mPrivacyDesciptionTv;

    public PrivacyPolicyAlert(Activity context, PolicyAlertListener privacyPolicyListener) {
        super(context);
        mListener = privacyPolicyListener;
        isShowNextPopup = true;
        LayoutInflater nInflater = context.getLayoutInflater();
        View mainLayout = nInflater.inflate(R.layout.privacy_policy_popup_layout, null);
        mBottomContainer = mainLayout.findViewById(R.id.id_bottom_container);
        mPrivacyDesciptionTv = mainLayout.findViewById(R.id.subj_txt);
        View privacyPolicyBtn = mainLayout.findViewById(R.id.id_privacy_security);
        View alertClsBtn = mainLayout.findViewById(R.id.alert_cls_btn);
        privacyPolicyBtn.setOnClickListener(this);
        alertClsBtn.setOnClickListener(this);

        setView(mainLayout);
        // The view must be set before create(), since the dialog is built from the builder's state
        // at this point.
        mDialog = create();
        mDialog.setOnDismissListener(dialog -> {
            notifyDismissListener(PrivacyPolicyAlert.this, dialog);
        });
    }

    /**
     * Static bridge used by the dismiss listener; if no listener was supplied, nothing is
     * reported.
     */
    public static void notifyDismissListener(PrivacyPolicyAlert privacyPolicyAlert, DialogInterface dialog) {
        PolicyAlertListener listener = privacyPolicyAlert.mListener;
        if (listener != null) {
            listener.onDismiss(privacyPolicyAlert.isShowNextPopup);
        }
    }

    /**
     * Cancelling a showing dialog also dismisses it, which runs the dismiss listener registered in
     * the constructor.
     */
    public final void cancelDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.cancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before cancelDialog runs, so the dismiss callback already sees
        // false. With a null listener, the flag stays true.
        if (mListener != null && v.getId() == R.id.id_privacy_security) {
            mListener.onPrivacyClick();
            isShowNextPopup = false;
        }
        cancelDialog();
    }

    /**
     * The dialog is shown only when the context is an Activity and the dialog has a window;
     * otherwise this call does nothing visible.
     */
    public final void showAlertDialog(final Context context) {
        setIcon(0);
        if (context instanceof Activity) {
            Window window = mDialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = com.google.android.material.R.style.Animation_Design_BottomSheetDialog;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.show();
                if (DisplayUtils.isTablet(context)) {
                    final DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    final int width = displayMetrics.widthPixels;
                    final int height = displayMetrics.heightPixels;

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    // Copying the current attributes keeps the animation and other settings
                    // already applied, so only the width and height change.
                    layoutParams.copyFrom(mDialog.getWindow().getAttributes());

                    final boolean landscapeOnly = DisplayUtils.isLandscapeOnly(context);
                    // Example: a portrait-capable tablet with a 1600×2560 screen gets a dialog of
                    // 1200×1536.
                    int dialogWidth = (int) (width * (landscapeOnly ? 0.65f : 0.75f));
                    int dialogHeight = (int) (height * (landscapeOnly ? 0.8f : 0.6f));
                    layoutParams.width = dialogWidth;
                    layoutParams.height = dialogHeight;

                    window.setAttributes(layoutParams);

                    // Padding is 5% of the dialog size, or 3.5% on landscape-only devices. For
                    // 1200×1536 that gives 60 horizontal and 76 vertical, and the description gets
                    // a top padding of 38.
                    final int paddingWidth = (int) (dialogWidth * (landscapeOnly ? 3.5f : 5.0f) / 100.0f);
                    final int paddingHeight = (int) (dialogHeight * (landscapeOnly ? 3.5f : 5.0f) / 100.0f);
                    mBottomContainer.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
                    mPrivacyDesciptionTv.setPadding(0, paddingHeight/2, 0, paddingHeight);
                }
            }
        }
    }
}
