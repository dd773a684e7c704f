/*
 * Bottom sheet that offers two sign-in choices and reports the user's pick to a
 * SinginBottomSheetListener. setupDialog inflates the layout, makes this fragment the click
 * handler of both containers and sets the peek height. onClick sends the tapped container to
 * onUsLogin or onChinaLogin and then dismisses the sheet, and cancelling reports onDismiss. The
 * listener has to be set through setListener before the user interacts, or taps and cancels are
 * ignored.
 */
package com.zoho.notebook.onboarding;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.listener.SinginBottomSheetListener;

public final class ZSigninOptionBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private SinginBottomSheetListener mSheetListener;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled rather than dismissed. The superclass runs first, then
        // the listener is notified.
        super.onCancel(dialog);
        SinginBottomSheetListener listener = this.mSheetListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap does nothing at all, and the sheet stays open.
        if (this.mSheetListener != null) {
            int viewId = v.getId();
            if (viewId == R.id.id_us_login_container) {
                SinginBottomSheetListener usListener = this.mSheetListener;
                usListener.onUsLogin();
            } else if (viewId == R.id.id_china_login_container) {
                SinginBottomSheetListener chinaListener = this.mSheetListener;
                chinaListener.onChinaLogin();
            }

            // Reached for any clicked view once a listener is set, including ids other than the
            // two containers.
            this.dismissAllowingStateLoss();
        }

    }

    public final void setListener(SinginBottomSheetListener listener) {
        this.mSheetListener = listener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Context context = this.getContext();
        View contentView = View.inflate(context, R.layout.signin_option_bottom_sheet, null);
        View usLoginContainer = contentView.findViewById(R.id.id_us_login_container);
        usLoginContainer.setOnClickListener(this);
        View chinaLoginContainer = contentView.findViewById(R.id.id_china_login_container);
        chinaLoginContainer.setOnClickListener(this);
        dialog.setContentView(contentView);
        // The view has a parent only after setContentView places it in the dialog, so this lookup
        // must come after that call. BottomSheetBehavior.from needs the parent to carry a
        // BottomSheetBehavior.
        ViewParent parent = contentView.getParent();
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) parent);
        // getDimension returns pixels for the current screen density. For example, 48.5 px gives a
        // peek of (int) 145.5 = 145 px, because the cast truncates.
        Float buttonHeight = null;
        Context currentContext = this.getContext();
        if (currentContext != null) {
            Resources resources = currentContext.getResources();
            if (resources != null) {
                buttonHeight = resources.getDimension(R.dimen.setting_btn_height);
            }
        }

        // Peek height is three button heights
        bottomSheetBehavior.setPeekHeight((int) (3.0F * buttonHeight));
    }

}
