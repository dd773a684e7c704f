/*
 * Singleton data-binding model for the shake-for-feedback dialog. It supplies theme colours
 * resolved through the feedback context and handles the dialog's three actions. disableDialog
 * turns off the bug observer and dismisses the dialog. openShare sends the saved screenshot file
 * to a share chooser. callReportActivity gathers user details, device details and logs into Utils,
 * dismisses the dialog, stores a fresh screenshot in preferences and opens SupportActivity.
 */
package com.zoho.zanalytics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ReportDialogModel extends BaseObservable {

    /**
     * The holder class loads only on this first call, so the instance is created lazily, and JVM
     * class initialisation makes that creation thread-safe.
     */
    public static ReportDialogModel getInstance(){
        return SingletonHelper.INSTANCE;
    }

    /**
     * These are resource ids that the bindable getters resolve to actual colours. colorAccent
     * starts as the same id as textColor.
     */
    private int backgroundColor = R.color.janalytics_wite, textColor = R.color.janalytics_black, colorAccent = textColor;

    @Bindable
    public Drawable getBackgroundRes(){
        // The colour resource is loaded as a Drawable, so the background binds to a ColorDrawable
        // of that colour.
        return Utils.getContextForFeedback().getResources().getDrawable(backgroundColor);
    }
    @Bindable
    public int getTextColor(){
        return Utils.getContextForFeedback().getResources().getColor(textColor);
    }
    @Bindable
    public int getButtonColor(){
        return Utils.getContextForFeedback().getResources().getColor(colorAccent);
    }

    public void disableDialog(View view) {
        Utils.disableBugObserver();
        Singleton.shakeForFeedbackEngine.checkAndDismissDialog();
    }

    public void openShare(View view) {
        // The status listener is optional and is only told that an external app is about to open.
        if(SupportModel.getInstance().supportStatus != null) {
            SupportModel.getInstance().supportStatus.onExternalAppOpen();
        }
        Intent Shareintent = new Intent(Intent.ACTION_SEND);
        Shareintent.setType("image/jpeg");
        // A file:// URI in a share intent throws FileUriExposedException from API 24, so the
        // screenshot goes out through the host app's FileProvider.
        Uri screenShot = FileProvider.getUriForFile(Utils.getCurrentActivity(), Utils.getCurrentActivity().getPackageName() + ".provider", new File(Utils.screenShotPath));
        Shareintent.putExtra(Intent.EXTRA_STREAM, screenShot);
        // Grants the chosen app temporary read access to the content URI.
        Shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Utils.getCurrentActivity().startActivity(Intent.createChooser(Shareintent, "Share Image"));
    }

    public void callReportActivity(View view) {
        try {
            ArrayList<String> userDeviceInfo = new ArrayList<>();
            // Header rows are added only for non-empty maps. Each entry becomes one string, so key
            // "id" with value "42" gives "\nid\n42".
            if (Utils.userDetails.size() > 0) {
                userDeviceInfo.add("HEADER:User Details\n");
            }
            for (Map.Entry<String, String> details : Utils.userDetails.entrySet()) {
                userDeviceInfo.add("\n" + details.getKey() + "\n" + details.getValue());
            }
            if (Utils.deviceDetails.size() > 0) {
                userDeviceInfo.add("HEADER:\nDevice Details\n");
            }
            for (Map.Entry<String, String> details : Utils.deviceDetails.entrySet()) {
                userDeviceInfo.add("\n" + details.getKey() + "\n" + details.getValue());
            }
            Utils.setDynInfo(userDeviceInfo);
            // Logs are inlined only when no log file is set, so logInfo ["a", "b"] becomes
            // "a\nb\n". With a log file set, the inline log is cleared to an empty string.
            if (Utils.logFile == null) {
                int i = 0;
                StringBuilder stringBuilder = new StringBuilder();
                while (i < Utils.logInfo.size()) {
                    stringBuilder.append(Utils.logInfo.get(i)).append("\n");
                    i++;
                }
                Utils.setLogs(stringBuilder.toString());
            } else {
                Utils.setLogs("");
            }
            Singleton.shakeForFeedbackEngine.checkAndDismissDialog();
            // The screenshot is captured after the dismissal request, from the current activity.
            Bitmap bitmap = ZAnalyticsScreenCapture.takeBitmapUnchecked(Utils.getCurrentActivity());
            // Removes any earlier screenshot under the "bitmap" key in "sff", then stores this
            // capture there as Base64 PNG.
            PrefWrapper.clearBitmapPreference(Utils.getContext());
            PrefWrapper.setBitmapToPreference(bitmap, Utils.getContext(), "bitmap", "sff");
            Intent intent = new Intent(Utils.getCurrentActivity(), SupportActivity.class);
            // SupportActivity receives "source" and "type" extras of 0, plus the canonical class
            // name of the activity the report started from.
            intent.putExtra("source", 0);
            intent.putExtra("type", 0);
            intent.putExtra("screen", Utils.getCurrentActivity().getClass().getCanonicalName());
            Utils.getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SingletonHelper {
        private static final ReportDialogModel INSTANCE = new ReportDialogModel();
    }

}
