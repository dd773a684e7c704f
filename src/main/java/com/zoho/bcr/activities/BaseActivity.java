/*
 * Serves as a base for database-backed activities. On create it takes the contact DAO from the
 * application's database helper and registers itself as the application's foreground listener, so
 * app-lock decisions run through onBecameBackground and onBecameForeground. When the app goes to
 * background with lock mode on, a blurred snapshot of the content view is saved to storage and the
 * lock session is marked expired; a timed lock also records the time. On return to foreground,
 * showAppLockActivity starts the lock screen unless the event was flagged as coming from the app
 * itself. Helpers cover screen width, connectivity, camera permission, rating preferences, async
 * image loading and transition animations.
 */
package com.zoho.bcr.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.applock.AppLockActivity;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.applock.BlurBuilder;
import com.zoho.bcr.applock.ForegroundKt;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.BitmapUtils;
import com.zoho.bcr.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

public class BaseActivity extends OrmLiteBaseActivity<DatabaseHelper> implements ForegroundKt.Listener {

    /**
     * Assigned in onCreate and null before it, so subclasses may call getContactDao only after
     * super.onCreate has run.
     */
    private RuntimeExceptionDao<Contact, Integer> contactDao;

    protected boolean isReturnFromLoading = false;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations suppresses the closing transition for every subclass that
        // calls finish.
        overridePendingTransition(0, 0);
    }

    /**
     * Reads the persisted flag fresh on each call; onBecameBackground sets it to true.
     */
    @Override
    public boolean getAppLockSessionExpired() {
        return AppLockPreferences.getInstance(this).isAppLockSessionExpired();
    }

    protected RuntimeExceptionDao<Contact, Integer> getContactDao() {
        return contactDao;
    }

    /**
     * Fills a new DisplayMetrics from the default display and returns its pixel width at the time
     * of the call.
     */
    protected int getDisplayWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    protected int getRatingScore() {
        return PrefUtil.getRatingScore(BaseActivity.this);
    }

    protected boolean isAppRated() {
        return PrefUtil.isAppRated(BaseActivity.this);
    }

    protected boolean isCameraPermissionEnabled() {

        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Returns false both when there is no active network (a null NetworkInfo) and when it is not
     * connected; a network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Callback for the listener registered in onCreate, handling three exclusive cases. When the
     * lock screen itself goes to background, the whole process ends. The camera screen only
     * records a paused state. Any other activity saves a blurred snapshot and, if the app lock is
     * on, expires the session.
     */
    @Override
    public void onBecameBackground(Activity activity) {
        final boolean isLockEnabled = AppLockPreferences.getInstance(activity).isLockModeEnable();

        if (activity instanceof AppLockActivity) {
            activity.finishAffinity();
            System.exit(0);
        } else if(activity instanceof ZCamera) {

            // onBecameForeground clears this flag with setCameraPauseState(false) when
            // isCameraResume reports it; no snapshot or expiry is written for the camera.
            AppLockPreferences.getInstance(activity).setCameraPauseState(true);

        }

        else if (isLockEnabled) {
            final View content = activity.findViewById(android.R.id.content);
            // A width of 0 means the content is not laid out yet, so a blur would capture nothing.
            // The listener waits for the next layout pass and removes itself first, so the
            // snapshot is taken only once.
            if (content.getWidth() > 0) {
                storeAppLockBlurBitmap(content);
            } else {
                content.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                storeAppLockBlurBitmap(content);
                            }
                        });

            }

            // Lock mode gates the snapshot, while the app-lock setting gates the session
            // bookkeeping; both must be on for expiry to be recorded.
            if (AppLockPreferences.getInstance(BaseActivity.this).isAppLockEnable()) {
                if (AppLockPreferences.getInstance(BaseActivity.this).isAppLockCertainTime()) {

                    // record the time the session went to background, only while it is not yet expired

                    if(!AppLockPreferences.getInstance(BaseActivity.this).isAppLockSessionExpired()) {

                        // Stored as a decimal string of epoch milliseconds, which
                        // onBecameForeground parses back with Long.parseLong; for example, 1000000
                        // ms is stored as "1000000".
                        AppLockPreferences.getInstance(BaseActivity.this).setCurrentTimeForAppLock(String.valueOf(new Date().getTime()));
                        // Because the session is now expired, later background events skip the
                        // timestamp write, so the interval counts from the first background event.
                        AppLockPreferences.getInstance(BaseActivity.this).setAppLockSessionExpired(true);

                    }


                } else {
                    // Without a timed lock, the session expires at once on every background event.
                    AppLockPreferences.getInstance(BaseActivity.this).setAppLockSessionExpired(true);
                }
            }

        }
    }

    private void storeAppLockBlurBitmap(final View view) {
        // storing blur bitmap to improve user experience
        final StorageUtils storageUtils = new StorageUtils(BaseActivity.this);
        // The static path is resolved first when it is still null, so the file is written under a
        // real directory rather than a path built from null.
        if (StorageUtils.currentStoringPath == null) {
            storageUtils.getPreferredStorageLocation();
        }
        Bitmap blurBitmap = BlurBuilder.blur(view);
        String blurImagePath = StorageUtils.currentStoringPath + File.separator + "app_bg.png";
        storageUtils.saveImageToPath(blurBitmap, blurImagePath);
    }

    /**
     * Runs two checks in sequence, one for each value of isAppLockCertainTime, so for a given
     * setting at most one of them can fire. An immediate lock shows the lock screen when the
     * session has expired. A timed lock shows it only when the time since the recorded background
     * event exceeds the configured interval.
     */
    @Override
    public void onBecameForeground(final Activity activity) {

        if (AppLockPreferences.getInstance(activity).isAppLockEnable()) {

            if (!AppLockPreferences.getInstance(activity).isAppLockCertainTime() && AppLockPreferences.getInstance(activity).isAppLockSessionExpired()) {

                // Both branches show the lock screen; the camera branch also clears the pause flag
                // set in onBecameBackground.
                if(AppLockPreferences.getInstance(activity).isCameraResume()) {

                    AppLockPreferences.getInstance(activity).setCameraPauseState(false);
                    showAppLockActivity();
                }
                else {

                    showAppLockActivity();

                }



            }


        }

        if (AppLockPreferences.getInstance(activity).isAppLockEnable() && AppLockPreferences.getInstance(activity).isAppLockCertainTime()) {

            if (AppLockPreferences.getInstance(activity).isAppLockCertainTime()) {

                // Holds epoch milliseconds as text, written by onBecameBackground; it must parse
                // as a long.
                String certainTime = AppLockPreferences.getInstance(BaseActivity.this).getAppLockime();

                long currentTime = new Date().getTime();

                long sessionTime = Long.parseLong(certainTime);

                long timeDiff = currentTime - sessionTime;

                // For example, a background event at 1000000 and a foreground event at 1400000
                // give 400000 ms; an interval of 300000 shows the lock screen, while 500000 does
                // not.
                if ((timeDiff > AppLockPreferences.getInstance(BaseActivity.this).getSessionIntervals())) {

                    if (AppLockPreferences.getInstance(BaseActivity.this).isAppLockEnable() && AppLockPreferences.getInstance(BaseActivity.this).isAppLockSessionExpired()) {
                        showAppLockActivity();
                    }
                }

                // Cleared on every timed-lock foreground event, whether or not the lock screen was
                // shown, so a later showAppLockActivity call is not skipped.
                AppLockPreferences.getInstance(BaseActivity.this).setEventFromApp(false);

            } else {
                if (AppLockPreferences.getInstance(BaseActivity.this).isAppLockSessionExpired()) {
                    showAppLockActivity();

                }

            }

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the background and foreground callbacks can reach this instance.
        BCRApplication.Companion.setForegroundListener(this);

        // Taken from the application-wide helper, not from the helper that OrmLiteBaseActivity
        // manages.
        contactDao = BCRApplication.Companion.getInstance().getHelper().getContactDataDao();
    }

    protected void putHighRatingScore() {
        // Scores are stored as 3 for high, 2 for medium and 1 for low, and getRatingScore reads
        // back the same number.
        PrefUtil.setRatingScore(BaseActivity.this, 3);
    }

    protected void putLowRatingScore() {
        PrefUtil.setRatingScore(BaseActivity.this, 1);
    }

    protected void putMediumRatingScore() {
        PrefUtil.setRatingScore(BaseActivity.this, 2);
    }

    /**
     * Decodes the file off the main thread at the requested width, then sets it on the view in
     * onPostExecute, which runs on the main thread. When the file is missing, the exception is
     * only printed and the view receives a null bitmap, which clears any earlier image.
     */
    protected void setCardImagePreviewWithBitmap(final String path, final ImageView previewImageView,
                                                 final int WIDTH_REQUIRED) {
        File img = new File(path);

        new AsyncTask<Void, Void, Void>() {
            Bitmap thumbBm = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    thumbBm = BitmapUtils.decodeUri(BaseActivity.this, Uri.fromFile(new File(path)),
                            WIDTH_REQUIRED);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {

                previewImageView.setImageBitmap(thumbBm);

                super.onPostExecute(result);
            }

        }.execute();

    }

    /**
     * Same flow as setCardImagePreviewWithBitmap: decode in the background, set on the main
     * thread, and a null bitmap when the file is missing.
     */
    protected void setImageViewWithBitmap(final String path, final ImageView imageView,
                                          final int WIDTH_REQUIRED) {

        new AsyncTask<Void, Void, Void>() {
            Bitmap thumbBm = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    thumbBm = BitmapUtils.decodeUri(BaseActivity.this, Uri.fromFile(new File(path)),
                            WIDTH_REQUIRED);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {

                imageView.setImageBitmap(thumbBm);

                super.onPostExecute(result);
            }

        }.execute();


    }

    protected void setImmersiveView() {
        View decorView = getWindow().getDecorView();
        // Hides the status bar and lays the content out as if no bars were present, so the layout
        // does not shift when they reappear.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * When the event is marked as coming from the app, nothing is started and the mark is
     * consumed, so only this one call is skipped. A timed lock starts the lock screen on top of
     * the current stack. The immediate path replaces any earlier flags through setFlags and then
     * adds NO_ANIMATION. Both paths pass isAppLock as true.
     */
    protected void showAppLockActivity() {

        if (!AppLockPreferences.getInstance(BaseActivity.this).isEventFromApp()) {

            if(AppLockPreferences.getInstance(BaseActivity.this).isAppLockCertainTime()) {

                Intent appLock = new Intent(BaseActivity.this, AppLockActivity.class);
                appLock.putExtra("isAppLock", true);
                appLock.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(appLock);

            } else {

                Intent appLock = new Intent(BaseActivity.this, AppLockActivity.class);
                appLock.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appLock.putExtra("isAppLock", true);
                appLock.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(appLock);

            }

        } else {

            AppLockPreferences.getInstance(BaseActivity.this).setEventFromApp(false);

        }

    }

    protected void slideFromBottom() {
        // Each slide helper must be called right after startActivity or finish to apply to that
        // transition; the first resource animates the incoming activity and the second the
        // outgoing one.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.stay);
    }

    protected void slideFromLeft() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void slideFromRight() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void slideToBottom() {
        overridePendingTransition(R.anim.stay, R.anim.slide_to_bottom);
    }

    protected void chooseFolderFromLocalStorage() {
        // Opens the system folder picker; the chosen tree URI arrives in onActivityResult with
        // request code 1046.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(Intent.createChooser(intent, "Choose directory"), 1046);
    }
}
