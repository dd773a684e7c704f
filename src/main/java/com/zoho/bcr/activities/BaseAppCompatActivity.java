/*
 * Serves as a base for AppCompat activities, combining app-lock handling with a lazily acquired
 * database helper and small utilities. onCreate registers the instance as the foreground listener
 * and loads the contact DAO through getHelper, and onDestroy releases that helper reference. When
 * an ordinary screen goes to background with the app lock on, a blurred content snapshot is saved
 * and the session is marked both expired and active. On return to foreground, those flags and the
 * elapsed time decide whether the lock screen starts. The lock screen can also be started for a
 * result, a receiver for its result action can be registered, and the setContentView overrides
 * push content below the action bar on newer API levels.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.applock.AppLockActivity;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.applock.BlurBuilder;
import com.zoho.bcr.applock.ForegroundKt;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.feedback.ZFeedbackActivity;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.rating.ZRatingActivity;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.StorageUtils;

import java.io.File;
import java.util.Date;

/**
 * Base activity class used to update activity specific functionality
 * Only app-wide functionality should be added in {@link BCRApplication}
 */

public class BaseAppCompatActivity extends AppCompatActivity implements ForegroundKt.Listener {

    /**
     * Acquired on the first getHelper call and released in onDestroy; null means no reference is
     * held.
     */
    private DatabaseHelper helper = null;

    private RuntimeExceptionDao<Contact, Integer> contactDao;

    /**
     * Set to true when a PrivacySecurityActivity comes to foreground; this class only ever sets it
     * to true.
     */
    private boolean isPrivacySecurityActivityForeground = false;

    /**
     * Lets ensureContentBelowActionBar add the offset only once per content view; each
     * setContentView overload resets it.
     */
    private boolean actionBarEdgeInsetApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BCRApplication.Companion.setForegroundListener(this);


        // Acquiring the helper here means onDestroy has a reference to release after a normal
        // create.
        contactDao = getHelper().getContactDataDao();
    }

    /**
     * Returns "" for null or empty input; otherwise it upper-cases only the first character and
     * leaves the rest untouched, so "abc x" becomes "Abc x" and "Abc" is returned as is.
     */
    protected String capitalize(String str){
        if (str == null || str.length()==0){ return ""; }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Blurs the view before resolving storage, and writes to app_bg.png, a separate file from the
     * bg.png that storeBlurBitmap writes for the for-result path.
     */
    private void storeAppLockBlurBitmap(final View view) {
        // storing blur bitmap to improve user experience
        final StorageUtils storageUtils = new StorageUtils(BaseAppCompatActivity.this);
        Bitmap blurBitmap = BlurBuilder.blur(view);
        if (StorageUtils.currentStoringPath == null) {
            storageUtils.getPreferredStorageLocation();
        }
        String blurImagePath = StorageUtils.currentStoringPath + File.separator + "app_bg.png";
        storageUtils.saveImageToPath(blurBitmap, blurImagePath);
    }

    @Override
    public boolean getAppLockSessionExpired() {
        return AppLockPreferences.getInstance(BaseAppCompatActivity.this).isAppLockSessionExpired();
    }

    /**
     * Does nothing when the lock screen has set its no-repeat flag, or when the feedback or rating
     * screen goes to background. Otherwise, with the app lock on, it saves a blurred snapshot and
     * sets the session both expired and active.
     */
    @Override
    public void onBecameBackground(Activity activity) {
        if (AppLockActivity.setNotRepeatActivity || activity instanceof ZFeedbackActivity || activity instanceof ZRatingActivity) {
        } else if (AppLockPreferences.getInstance(activity).isAppLockEnable()) {

            final View content = activity.findViewById(android.R.id.content);   //   findViewById must be called from an Activity, not an Application
            // A zero width means layout has not happened yet; the one-shot listener removes itself
            // before blurring, so only one snapshot is written.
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

            if (AppLockPreferences.getInstance(activity).isAppLockEnable()) {
                if (AppLockPreferences.getInstance(activity).isAppLockCertainTime()) {

                    // record the time the session went to background: the interval counts from the latest one

                    AppLockPreferences.getInstance(activity).setCurrentTimeForAppLock(String.valueOf(new Date().getTime()));
                    // Both branches set the same two flags; only the timed branch stores a
                    // timestamp, as epoch milliseconds in decimal text that onBecameForeground
                    // parses back.
                    AppLockPreferences.getInstance(activity).setAppLockSessionExpired(true);
                    AppLockPreferences.getInstance(activity).setLockSessionStatus(true);

                } else {
                    AppLockPreferences.getInstance(activity).setLockSessionStatus(true);
                    AppLockPreferences.getInstance(activity).setAppLockSessionExpired(true);
                }
            }
        }
    }

    /**
     * The no-repeat flag is consumed once and suppresses this foreground event; the feedback,
     * rating and lock screens never trigger the lock. For other screens, an expired immediate lock
     * shows the lock screen at once. A timed lock shows it only after more than
     * getSessionIntervals milliseconds since the stored background time, while the session is
     * still expired.
     */
    @Override
    public void onBecameForeground(final Activity activity) {
        if (AppLockActivity.setNotRepeatActivity) {
            AppLockActivity.setNotRepeatActivity = false;
        } else if (activity instanceof ZFeedbackActivity || activity instanceof ZRatingActivity) {
        } else if (activity instanceof AppLockActivity) {
        } else {
            if (activity instanceof PrivacySecurityActivity) {
                isPrivacySecurityActivityForeground = true;
            }

            if (AppLockPreferences.getInstance(activity).isAppLockEnable()) {

                if (!AppLockPreferences.getInstance(activity).isAppLockCertainTime() && AppLockPreferences.getInstance(activity).isAppLockSessionExpired()) {

                    // Both branches show the lock screen; the camera branch also clears the pause
                    // flag.
                    if (AppLockPreferences.getInstance(activity).isCameraResume()) {

                        AppLockPreferences.getInstance(activity).setCameraPauseState(false);
                        showAppLockActivity();
                    } else {

                        showAppLockActivity();

                    }

                } else {

                    if (AppLockPreferences.getInstance(activity).isAppLockCertainTime()) {

                        // Epoch milliseconds as text, written by onBecameBackground; it must parse
                        // as a long.
                        String certainTime = AppLockPreferences.getInstance(BaseAppCompatActivity.this).getAppLockime();

                        long currentTime = new Date().getTime();

                        long sessionTime = Long.parseLong(certainTime);

                        long timeDiff = currentTime - sessionTime;

                        // For example, a background event at 2000000 and a foreground event at
                        // 2700000 give 700000; an interval of 600000 shows the lock screen, while
                        // 800000 does not.
                        if ((timeDiff > AppLockPreferences.getInstance(BaseAppCompatActivity.this).getSessionIntervals())) {

                            if (AppLockPreferences.getInstance(BaseAppCompatActivity.this).isAppLockEnable() && AppLockPreferences.getInstance(BaseAppCompatActivity.this).isAppLockSessionExpired()) {

                                showAppLockActivity();

                            }
                        }

                        // Consumed on every timed-lock foreground event, whether or not the lock
                        // screen was shown.
                        AppLockPreferences.getInstance(BaseAppCompatActivity.this).setEventFromApp(false);

                    } else {
                        if (AppLockPreferences.getInstance(BaseAppCompatActivity.this).isAppLockSessionExpired()) {
                            showAppLockActivity();

                        }

                    }

                }
            }
        }
    }

    protected void slideFromBottom() {
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.stay);
    }

    /**
     * Returns "" when the package lookup throws, and logs the exception message at debug level.
     */
    protected String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            Log.d("OpenFeedback", e.getMessage());
        }
        return versionName;
    }

    /**
     * The startsWith check is case-sensitive. When the model already begins with the manufacturer,
     * only the capitalized model is returned, so the brand is not repeated. Otherwise the
     * capitalized manufacturer and the unchanged model are joined by a space; for example, "acme"
     * and "X1" give "Acme X1".
     */
    protected String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL ;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }

    }

    /**
     * OpenHelperManager counts references to the shared helper, so each acquisition here must be
     * matched by one releaseHelper call, which onDestroy makes.
     */
    protected DatabaseHelper getHelper() {

        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        return helper;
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

    protected void slideToRight() {
        // Uses the same animation pair as slideFromLeft.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network; a network that is still connecting counts
        // as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases only when a helper was acquired, then nulls the field so this instance releases
        // at most once.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }

    protected void openFeedBack() {
        Intent intent = new Intent(BaseAppCompatActivity.this, ZFeedbackActivity.class);
        startActivity(intent);
        // Called right after startActivity so the slide applies to the feedback screen's entrance.
        slideFromRight();
    }

    protected void registerForAppLockResponse (BroadcastReceiver broadcastReceiver) {

        // API 33 and above accept an export flag for context-registered receivers;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            registerReceiver(broadcastReceiver, new IntentFilter("com.zoho.cardscanner.android.applock.session.resultBroadcast"), Context.RECEIVER_NOT_EXPORTED);

        }
        else {

            registerReceiver(broadcastReceiver, new IntentFilter("com.zoho.cardscanner.android.applock.session.resultBroadcast"));
        }

    }

    protected void unRegisterForAppLockResponse(BroadcastReceiver broadcastReceiver) {
        try {

            // unregisterReceiver throws when the receiver is not registered; catching it means an
            // extra call only prints a stack trace.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload resets the guard before the new view is set and then applies the offset
        // once that view exists.
        actionBarEdgeInsetApplied = false;
        super.setContentView(layoutResID);
        ensureContentBelowActionBar();
    }

    @Override
    public void setContentView(View view) {
        actionBarEdgeInsetApplied = false;
        super.setContentView(view);
        ensureContentBelowActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        actionBarEdgeInsetApplied = false;
        super.setContentView(view, params);
        ensureContentBelowActionBar();
    }

    /**
     * On API 36 and above, shifts the first child of the content view down by the action bar
     * height, once per content view, when an action bar is present.
     */
    private void ensureContentBelowActionBar() {
        if (actionBarEdgeInsetApplied
                || Build.VERSION.SDK_INT < 36
                || getSupportActionBar() == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) findViewById(android.R.id.content);
        if (decor == null || decor.getChildCount() == 0) {
            return;
        }
        View child = decor.getChildAt(0);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Only params with margins can carry the offset; for other types the view is left
        // unchanged and the guard stays false.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        int actionBarHeight = resolveActionBarSize();
        if (actionBarHeight <= 0) {
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        // Adds the offset to the existing top margin rather than replacing it; for example, a 16
        // px margin plus a 56 dp bar at density 2 gives 16 + 112 = 128 px.
        mlp.topMargin += actionBarHeight;
        child.setLayoutParams(mlp);
        actionBarEdgeInsetApplied = true;
    }

    private int resolveActionBarSize() {
        TypedValue tv = new TypedValue();
        // Converts the theme's actionBarSize dimension to pixels for the current density, for
        // example 56 dp at density 2.0 gives 112 px; it returns 0 when the attribute does not
        // resolve, and the caller then skips the offset.
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    protected void setUserRated() {
        PrefUtil.setUserRated(BaseAppCompatActivity.this, true);
    }

    /**
     * When the event is marked as coming from the app, nothing starts; the session is set to not
     * expired and the mark is consumed. Otherwise a timed lock starts the lock screen above the
     * current stack. The immediate path replaces earlier flags with single-top, clear-top and
     * reorder-to-front, so an existing lock-screen instance in the task is reused instead of
     * stacked.
     */
    protected void showAppLockActivity() {

        if (!AppLockPreferences.getInstance(BaseAppCompatActivity.this).isEventFromApp()) {


            if (AppLockPreferences.getInstance(BaseAppCompatActivity.this).isAppLockCertainTime()) {

                Intent appLock = new Intent(BaseAppCompatActivity.this, AppLockActivity.class);
                appLock.putExtra("isAppLock", true);
                appLock.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(appLock);

            } else {


                Intent appLock = new Intent(BaseAppCompatActivity.this, AppLockActivity.class);
                appLock.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                appLock.putExtra("isAppLock", true);
                appLock.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(appLock);

            }

        } else {

            AppLockPreferences.getInstance(BaseAppCompatActivity.this).setAppLockSessionExpired(false);
            AppLockPreferences.getInstance(BaseAppCompatActivity.this).setEventFromApp(false);

        }

    }


    /**
     * Always passes -1 as the id. A timed lock starts the lock screen at once. Otherwise a blurred
     * snapshot is stored first, waiting for layout when the content width is still 0, and the
     * start follows the snapshot in both branches.
     */
    protected void showAppLockActivityForResult(final Activity activity, final int requestCode, Object data, int actionType, boolean isNeedClearTop) {
        Long dataId = -1L;
        if (AppLockPreferences.getInstance(BaseAppCompatActivity.this).isAppLockCertainTime()) {
            startAppLockActivityForResult(activity, dataId, false, isNeedClearTop, actionType, requestCode);
        } else {
            View content = findViewById(android.R.id.content);
            if (content.getWidth() > 0) {
                storeBlurBitmap(content);
                startAppLockActivityForResult(activity, dataId, false, isNeedClearTop, actionType, requestCode);
            } else {
                content.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                storeBlurBitmap(content);
                                startAppLockActivityForResult(activity, dataId, false, isNeedClearTop, actionType, requestCode);
                            }
                        });
            }
        }
    }

    /**
     * Every call in this class passes false for isLock, so the isLock extra is false. A set
     * eventFromApp mark skips the start and is consumed. With isNeedClearTop, setFlags replaces
     * any earlier flags before NO_ANIMATION is added. The outcome returns to the given activity's
     * onActivityResult with requestCode.
     */
    private void startAppLockActivityForResult(final Activity activity, final Long dataId, final boolean isLock, final boolean isNeedClearTop, final int actionType, int requestCode) {
        boolean eventFromApp = AppLockPreferences.getInstance(activity).isEventFromApp();
        if (!eventFromApp) {
            Intent appLockIntent = new Intent(BaseAppCompatActivity.this, AppLockActivity.class);
            appLockIntent.putExtra("id", dataId);
            appLockIntent.putExtra("actionType", actionType);
            appLockIntent.putExtra("isLock",  isLock && AppLockPreferences.getInstance(BaseAppCompatActivity.this).isAppLockEnable());
            if (isNeedClearTop) {
                appLockIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            appLockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            activity.startActivityForResult(appLockIntent, requestCode);
        } else {
            AppLockPreferences.getInstance(BaseAppCompatActivity.this).setEventFromApp(false);
        }
    }

    /**
     * Resolves storage before blurring and writes to bg.png, kept apart from the app_bg.png
     * snapshot taken when the app goes to background.
     */
    private void storeBlurBitmap(final View view) {
        // storing blur bitmap to improve user experience
        final StorageUtils storageUtils = new StorageUtils(BaseAppCompatActivity.this);
        if (StorageUtils.currentStoringPath == null) {
            storageUtils.getPreferredStorageLocation();
        }
        Bitmap blurBitmap = BlurBuilder.blur(view);
        String blurImagePath = StorageUtils.currentStoringPath + File.separator + "bg.png";
        storageUtils.saveImageToPath(blurBitmap, blurImagePath);
    }
}
