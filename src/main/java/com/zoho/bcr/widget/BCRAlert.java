package com.zoho.bcr.widget;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a yes/no alert as soon as it is made. The yes button calls onYes and the no button
 * onNo; an empty title leaves the title out and an empty (or 0) no caption leaves that button out.
 */
public class BCRAlert {

    public BCRAlert(Activity activity, String title, String message, String yesCaption, String noCaption,
                    AlertListener listener) {
        this(activity, title, message, yesCaption, noCaption, true, listener);
    }

    public BCRAlert(Activity activity, int title, int message, int yesCaption, int noCaption,
                    AlertListener listener) {
        this(activity, activity.getString(title), activity.getString(message), activity.getString(yesCaption),
                noCaption == 0 ? "" : activity.getString(noCaption), true, listener);
    }

    public BCRAlert(Activity activity, String title, String message, String yesCaption, String noCaption,
                    boolean cancelable, final AlertListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(yesCaption, (d, which) -> {
                    if (listener != null) {
                        listener.onYes();
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(noCaption)) {
            builder.setNegativeButton(noCaption, (d, which) -> {
                if (listener != null) {
                    listener.onNo();
                }
            });
        }
        builder.show();
    }

    public interface AlertListener {
        void onYes();

        void onNo();
    }
}
