/*
 * Puts an app-lock gate in front of the app, and also hosts the lock settings screens. onCreate
 * picks one path from intent extras and AppLockPreferences: pass straight through, open the setup
 * screen for a new password, show a timed block message, or ask for fingerprint or a typed
 * credential. Screens are swapped in one container by hiding the visible fragment and then
 * attaching or re-showing the next one. Fragments report back through AppLockInterface, and
 * biometric results arrive through FingerPrintListener. isLockScreenShown and isComeFromSetting
 * are shared by the callbacks and decide how back, success and finish behave.
 */
package com.zoho.bcr.applock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;
import com.zoho.android.documentscanner.applock.biometric.BiometricPrintHandler;
import com.zoho.bcr.activities.ActionBarContactsActivity;
import com.zoho.bcr.applock.securityqeustions.SecurityQuestionsFragment;
import com.zoho.bcr.helpers.Passcode;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomToolbar;

public class AppLockActivity extends ActionBarContactsActivity implements AppLockInterface, BiometricPrintHandler.FingerPrintListener {
    /**
     * True while the user still has to unlock; onBackPressed ignores back presses while it is set.
     */
    private boolean isLockScreenShown;
    /**
     * Seeded from the isComeFromSettings extra; onSuccess also sets it after a fromSetting unlock.
     * When true, success leads to the lock settings screen instead of finishing.
     */
    private boolean isComeFromSetting;
    /**
     * Written by setSuccess: cleared each time showFragBasedOnType shows a lock screen and set
     * when an unlock or change succeeds.
     */
    private boolean isSuccess;
    /**
     * Copied from the actionType extra; stays 0 when the extra is absent. A value of 28 makes
     * onSuccess open security questions instead of finishing.
     */
    private int actionId;
    private CustomToolbar appLockToolBar;
    private View mFragmentContainerView;
    private LinearLayout app_lock_message_container;
    private BCRTextView message_txt;
    private BCRTextView reset_view;
    public static boolean setNotRepeatActivity;
    /**
     * Cached fragment references; hideVisibleFragment reads them to find which screen is visible
     * before another is shown.
     */
    private PatternFragment mPatternFragment;
    private PinFragment mPinFragment;
    private SixDigitPinFragment mSixDigitPinFragment;
    private AppLockOptionsFragment mAppLockOptionsFragment;
    private AppLockFragment mAppLockFragment;
    private SecurityQuestionsFragment mSecurityQuestionFragment;
    private BiometricPrintHandler biometricPrompt;
    private RelativeLayout toolBar_bg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        // Keeps the keyboard closed on entry; a PIN or password screen opens it later through
        // onShowKeyBoard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentContainerView = findViewById(R.id.app_lock_fragment_container);
        app_lock_message_container = findViewById(R.id.app_lock_message_container);
        message_txt = findViewById(R.id.messageTv);
        reset_view = findViewById(R.id.reset_view);
        // Read before any branch below, because onSuccess may run during onCreate and depends on
        // it.
        setComeFromSetting(getIntent().getBooleanExtra("isComeFromSettings", false));
        biometricPrompt = new BiometricPrintHandler(this, this);
        toolBar_bg = findViewById(R.id.toolBar_bg);
        appLockToolBar = new CustomToolbar(this, (Toolbar) findViewById(R.id.app_lock_toolBar), getResources().getString(R.string.lock_screen_title));
        // mutate() gives this toolbar its own copy of the icon's state, so the orange tint doesn't
        // spread to other users of the same drawable.
        appLockToolBar.getToolbar().getNavigationIcon().mutate().setColorFilter(ContextCompat.getColor(this, R.color.secondary_orange_color), PorterDuff.Mode.SRC_IN);
        // The extra is read twice with -1 as the default, so actionId is only overwritten when the
        // caller supplied a type.
        if(getIntent().getIntExtra("actionType", -1) != -1){
            actionId = getIntent().getIntExtra("actionType", -1);
        }
        reset_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot link opens security questions with action 1043 and no passcode
                // object.
                showSecurityQuestionFragment(null, 1043);
            }
        });
        // Checks run in a fixed order and the first match returns: already validated, lock
        // disabled, no password yet, blocked, then the normal prompt.
        if(getIntent().getBooleanExtra("fingerValidated", false)){
            onSuccess(false, false);
            return;
        }

        if(!AppLockPreferences.getInstance(this).isAppLockEnable()){
            onSuccess(false, false);
            return;
        }
        // With no password set up, the settings screen is shown; the lock flag stays false so back
        // can leave the screen.
        if(PasswordUtils.isNewPassword(AppLockActivity.this)){
            showAppLockFragment(0, 0);
            isLockScreenShown = false;
            return;
        }
        if (AppLockPreferences.getInstance(this).isAppLockBlockedForCertainTime()) {
            mFragmentContainerView.setVisibility(View.GONE);
            app_lock_message_container.setVisibility(View.VISIBLE);
            setLockMessage();
            hideActionBar();
            toolBar_bg.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            // The stored block time is parsed as a long and compared with elapsedRealtime, so it
            // must have been saved on that same clock. For a 5-minute interval the limit is 300000
            // ms: a gap of 310000 ms lifts the block, while 200000 ms keeps it.
            long stored = Long.parseLong(AppLockPreferences.getInstance(this).getAppLockBlockedTime());
            // blocking interval is given in minutes
            if (SystemClock.elapsedRealtime() - stored > (PasswordUtils.getFailedLockIntervalMinutes(AppLockActivity.this) * 60000)) {
                // Block is over: clear the flag, restore the dimmed toolbar background and bring
                // the fragment container back.
                AppLockPreferences.getInstance(this).setAppLockBlockedForCertainTime(false);
                toolBar_bg.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.alpha_black_medium_dark)));
                mFragmentContainerView.setVisibility(View.VISIBLE);
                app_lock_message_container.setVisibility(View.GONE);
                // The lock may have been turned off meanwhile; then there is nothing to unlock and
                // the activity just closes.
                if (AppLockPreferences.getInstance(this).isAppLockEnable()) {
                    isLockScreenShown = true;
                    showFragBasedOnType();
                } else {
                    finish();
                }
            } else {
                // still blocked: keep the service running that ends the block
                if (!isMyServiceRunning(AppLockService.class)) {
                    // The running check comes first so an already running service doesn't get a
                    // second start; the service receives sessionExpireType 101.
                    Intent appLockService = new Intent(this, AppLockService.class);
                    appLockService.putExtra("sessionExpireType", 101);
                    startService(appLockService);
                }
            }
            // Returning here keeps the unlock prompt from appearing on top of the block message.
            return;
        }
        isLockScreenShown = true;
        showFingerPrintOrPin();

    }

    /**
     * Walks getRunningServices and matches both the class name and this app's uid. On newer
     * platform versions this call reports only the caller's own services anyway.
     */
    protected boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()) && service.uid == getApplicationInfo().uid) {
                return true;
            }
        }

        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is only registered between onResume and onPause, so broadcasts sent while
        // the screen is in the background are not handled here.
        unRegisterForAppLockResponse(mLockSessionBroadCast);
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerForAppLockResponse(mLockSessionBroadCast);
    }

    /**
     * On each broadcast, unless isAppLockCertainTime is true, it swaps the block message for the
     * fragment container and shows the lock for the stored type; if app lock was turned off it
     * closes the activity.
     */
    private BroadcastReceiver mLockSessionBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppLockPreferences.getInstance(context).isAppLockCertainTime()) {
                return;
            }
            if (AppLockPreferences.getInstance(context).isAppLockEnable()) {
                mFragmentContainerView.setVisibility(View.VISIBLE);
                app_lock_message_container.setVisibility(View.GONE);
                toolBar_bg.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.alpha_black_medium_dark)));
                showFragBasedOnType();
            } else {
                finish();
            }
        }
    };


    private void setLockMessage() {
        // The failed-attempt interval in minutes is formatted into the wrong-passcode message as a
        // string argument.
        String LOCK_MESSAGE = getResources().getString(R.string.wrong_passcode_msg, String.valueOf(PasswordUtils.getFailedLockIntervalMinutes(AppLockActivity.this)));
        message_txt.setText(LOCK_MESSAGE);
    }

    /**
     * Action types 24, 26 and 27 are the ones onActivityResult maps to toggling app lock,
     * fingerprint and intervals. A launch to confirm one of these skips biometrics and needs a
     * typed credential; 25, change password, is not excluded.
     */
    private boolean isEligibleToShowFingerPrint(){
        int actionType = getIntent().getIntExtra("actionType", -1);
        return actionType != 24
                && actionType != 26 && actionType != 27;
    }

    private void showFingerPrintOrPin() {
        if(isEligibleToShowFingerPrint()) {
            // Fingerprint is used only when it is enabled and its attempts have not run out;
            // otherwise the typed lock screen is shown.
            if (AppLockPreferences.getInstance(this).isUseFingerPrintEnable(this) && !AppLockPreferences.getInstance(this).isFingerPrintAttemptExpired()) {
                biometricPrompt.showFingerPrint();
                return;
            }
        }
        showFragBasedOnType();
    }

    /**
     * An empty stored type falls back to the password screen. A non-empty type that matches none
     * of the four strings shows no fragment.
     */
    private void showFragBasedOnType() {
        setSuccess(false);
        String passwordType = AppLockPreferences.getInstance(this).getPasswordType();
        if (TextUtils.isEmpty(passwordType)) {
            showPasswordFrag(false);
        } else if (passwordType.equalsIgnoreCase("PATTERN")) {
            showPatternFrag(false);
        } else if (passwordType.equalsIgnoreCase("FOUR_DIGIT")) {
            showPinFrag(false);
        } else if (passwordType.equalsIgnoreCase("ALPHA_NUMERIC")) {
            showPasswordFrag(false);
        } else if (passwordType.equalsIgnoreCase("SIX_DIGIT")) {
            showSixDigPinFrag(false);
        }
    }


    /**
     * Builds a new fragment on every call, unlike the pattern and settings screens, which are
     * reused. The isMandatory flag is forwarded from the launching intent.
     */
    private void showSecurityQuestionFragment(Passcode passcode, int actionType) {
        mFragmentContainerView.setVisibility(View.VISIBLE);
        app_lock_message_container.setVisibility(View.GONE);
        hideKeyBoard();
        showActionBar();
        hideVisibleFragment("SecurityQuestionFragment");
        mSecurityQuestionFragment = new SecurityQuestionsFragment();
        Bundle bundle = new Bundle();
        if(passcode != null){
            bundle.putParcelable("passcodeObject", passcode);
        }
        bundle.putBoolean("isMandatory", getIntent().getBooleanExtra("isMandatory", false));
        bundle.putInt("actionType", actionType);
        mSecurityQuestionFragment.setArguments(bundle);
        attachNewFragment(mSecurityQuestionFragment, R.anim.slide_from_right, 0
                , R.id.app_lock_root_container, ("SecurityQuestionFragment"));
        if(isComeFromSetting) {
            setCaptionForHomeTitle(getString(R.string.security_questions_caption));
        }
    }


    /**
     * Reuses PinFragment with isPin false and the same PinFragment tag, so the password and
     * four-digit screens share one slot. A new instance replaces mPinFragment on each call.
     */
    private void showPasswordFrag(boolean isComeFromSettings) {
        hideKeyBoard();
        hideVisibleFragment("PinFragment");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPin", false);
        bundle.putBoolean("isComeFromSettings", isComeFromSettings);
        bundle.putInt("actionType", getIntent().getIntExtra("actionType", -1));
        bundle.putBoolean("isAppLock", getIntent() != null && getIntent().getBooleanExtra("isAppLock", false));
        attachPinFragObject(bundle, isComeFromSettings ? R.anim.slide_from_right: 0);
        if(isComeFromSettings){
            setCaptionForHomeTitle(getString(R.string.numeric_new_pwd_screen_title));
        } else{
            setCaptionForHomeTitle("");
        }
    }


    /**
     * Outside settings the toolbar is hidden, not given an empty caption as the password screen
     * does, so the PIN pad fills the screen.
     */
    private void showPinFrag(boolean isComeFromSettings) {
        hideKeyBoard();
        hideVisibleFragment("PinFragment");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPin", true);
        bundle.putInt("actionType", getIntent().getIntExtra("actionType", -1));
        bundle.putBoolean("isComeFromSettings", isComeFromSettings);
        bundle.putBoolean("isAppLock", getIntent() != null && getIntent().getBooleanExtra("isAppLock", false));
        attachPinFragObject(bundle, isComeFromSettings ? R.anim.slide_from_right: 0);
        if(isComeFromSettings){
            setCaptionForHomeTitle(getString(R.string.APP_LOCK_TITLE_ENTER_NEW_PASSCODE));
        } else{
            hideActionBar();
        }
    }

    /**
     * Same arguments as the four-digit screen except isPin, with its own tag and field.
     */
    private void showSixDigPinFrag(boolean isComeFromSettings) {
        hideKeyBoard();
        hideVisibleFragment("SixDigitPinLockFragment");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isComeFromSettings", isComeFromSettings);
        bundle.putInt("actionType", getIntent().getIntExtra("actionType", -1));
        bundle.putBoolean("isAppLock", getIntent() != null && getIntent().getBooleanExtra("isAppLock", false));
        attachSixDigitPinFragObject(bundle, isComeFromSettings ? R.anim.slide_from_right: 0);
        if(isComeFromSettings){
            setCaptionForHomeTitle(getString(R.string.APP_LOCK_TITLE_ENTER_NEW_PASSCODE));
        } else {
            hideActionBar();
        }
    }

    /**
     * The pattern fragment is created once and then only re-shown, so its isComeFromSettings
     * argument stays whatever the first call passed.
     */
    private void showPatternFrag(boolean isComeFromSettings) {
        int transitionFrom = 0;
        hideKeyBoard();
        hideVisibleFragment("PatternFragment");
        if(isComeFromSettings){
            transitionFrom = R.anim.slide_from_right;
        }
        if(mPatternFragment == null) {
            mPatternFragment = new PatternFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isComeFromSettings", isComeFromSettings);
            mPatternFragment.setArguments(bundle);
            attachNewFragment(mPatternFragment, transitionFrom, 0
                    , R.id.app_lock_root_container, ("PatternFragment"));
        } else{
            showFragment((Fragment) mPatternFragment, transitionFrom, 0);
        }
    }

    /**
     * Always attaches a fresh instance; an earlier one is only hidden by hideVisibleFragment,
     * never removed here.
     */
    private void attachPinFragObject(Bundle bundle, int transitionFrom){
        mPinFragment = new PinFragment();
        mPinFragment.setArguments(bundle);
        attachNewFragment(mPinFragment, transitionFrom, 0
                , R.id.app_lock_root_container, ("PinFragment"));
    }

    private void attachSixDigitPinFragObject(Bundle bundle, int transitionFrom){
        mSixDigitPinFragment = new SixDigitPinFragment();
        mSixDigitPinFragment.setArguments(bundle);
        attachNewFragment(mSixDigitPinFragment, transitionFrom, 0
                , R.id.app_lock_root_container, ("SixDigitPinLockFragment"));
    }

    /**
     * Hides only the first visible fragment in this fixed order, assuming at most one is visible.
     * The type argument picks only the animation, not which fragment is hidden. For example, type
     * SecurityQuestionFragment with the PIN screen visible slides it out to the left (forward);
     * other targets slide it to the right.
     */
    private void hideVisibleFragment(String type){
        if(mSixDigitPinFragment != null && !mSixDigitPinFragment.isHidden()) {
            if(type.equals("SecurityQuestionFragment")){
                hideFragment("SixDigitPinLockFragment", R.anim.slide_from_right, R.anim.slide_to_left);
            }else {
                hideFragment("SixDigitPinLockFragment", R.anim.slide_from_left, R.anim.slide_to_right);
            }
        } else if(mPatternFragment != null && !mPatternFragment.isHidden()) {
            hideFragment("PatternFragment", R.anim.slide_from_left, R.anim.slide_to_right);
        } else if(mPinFragment != null && !mPinFragment.isHidden()) {
            if(type.equals("SecurityQuestionFragment")){
            hideFragment("PinFragment", R.anim.slide_from_right, R.anim.slide_to_left);
            }else {
                hideFragment("PinFragment", R.anim.slide_from_left, R.anim.slide_to_right);
            }
        } else if(mAppLockFragment != null && !mAppLockFragment.isHidden()){
            hideFragment("AppLockFragment", R.anim.slide_from_right, R.anim.slide_to_left);
        } else if(mAppLockOptionsFragment != null && !mAppLockOptionsFragment.isHidden()){
            if(type.equals("AppLockFragment")){
                hideFragment("AppLockOptionsFragment", R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                hideFragment("AppLockOptionsFragment", R.anim.slide_from_right, R.anim.slide_to_left);
            }
        } else if(mSecurityQuestionFragment != null && !mSecurityQuestionFragment.isHidden()){
            hideFragment("SecurityQuestionFragment", R.anim.slide_from_left, R.anim.slide_to_right);
        }

    }

    @Override
    public void onSuccess(boolean fromSetting, boolean finishOnly) {
        // finishOnly true marks the session as locked and expired even though the activity
        // proceeds; false clears both flags.
        if(!finishOnly) {
            AppLockPreferences.getInstance(this).setLockSessionStatus(false);
            AppLockPreferences.getInstance(this).setAppLockSessionExpired(false);
        } else {
            AppLockPreferences.getInstance(AppLockActivity.this).setLockSessionStatus(true);
            AppLockPreferences.getInstance(AppLockActivity.this).setAppLockSessionExpired(true);

        }
        isLockScreenShown = false;
        // Any successful path resets the fingerprint expiry and the failed password count to zero.
        AppLockPreferences.getInstance(this).setFingerPrintAttemptExpired(false);
        AppLockPreferences.getInstance(this).setPasswordAttempt(0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if(isComeFromSetting()) {
            setSuccess(true);
            // The slide-in animation is used only when the settings fragment already exists; a
            // first attach shows it without animation.
            showAppLockFragment(mAppLockFragment == null ? 0: R.anim.slide_from_left, 0);
        } else {
            if (fromSetting
                    ){
                setSuccess(true);
                setComeFromSetting(true);
                showAppLockFragment(0, 0);
            } else {
                if(actionId == 28){
                    onShowSecurityQuestionFragment(null, 1042);
                } else {
                    // Returning the launching intent lets the caller read its actionType extra
                    // back; onActivityResult here switches on exactly that extra for request 1040.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        }
    }

    /**
     * Shows the action bar and title first, then hides the previous screen, then attaches the
     * fragment on first use or re-shows the cached one.
     */
    private void showAppLockFragment(int transitionAnim, int popAnim) {
        showActionBar();
        setCaptionForHomeTitle(getString(R.string.lock_screen_title));
        hideKeyBoard();
        hideVisibleFragment("AppLockFragment");
        if(mAppLockFragment ==  null){
            mAppLockFragment = new AppLockFragment();
            attachNewFragment(mAppLockFragment, transitionAnim, popAnim
                    , R.id.app_lock_root_container, ("AppLockFragment"));
        } else{
            showFragment((Fragment) mAppLockFragment, transitionAnim, popAnim);
        }
    }

    private void showAppLockOptionsFragment(int transitionAnim, int popAnim) {
        hideKeyBoard();
        hideVisibleFragment("AppLockOptionsFragment");
        if(mAppLockOptionsFragment ==  null){
            mAppLockOptionsFragment = new AppLockOptionsFragment();
            attachNewFragment(mAppLockOptionsFragment, transitionAnim, popAnim
                    , R.id.app_lock_root_container, ("AppLockOptionsFragment"));
        } else{
            showFragment((Fragment) mAppLockOptionsFragment, transitionAnim, popAnim);
        }
        // The title is set after the fragment change, so it replaces whatever caption the previous
        // screen left.
        setCaptionForHomeTitle(getString(R.string.APP_LOCK_TITLE_OPTION));
    }

    public boolean isComeFromSetting() {
        return isComeFromSetting;
    }

    public void setComeFromSetting(boolean isComeFromSetting) {
        this.isComeFromSetting = isComeFromSetting;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }


    @Override
    public void onBackPressed() {
        // Back does nothing while the lock is shown. Otherwise security questions handle their own
        // back; outside settings finishAffinity also closes the task's activities below this one
        // with the same affinity.
        if(!isLockScreenShown) {
            if (mSecurityQuestionFragment != null && !mSecurityQuestionFragment.isHidden()) {
                mSecurityQuestionFragment.onBackPress();
            } else if(!isComeFromSetting) {
                finishAffinity();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onCustomFinish(boolean isSuccess) {
        // During a timed block the activity closes at once, whatever isSuccess is.
        if(AppLockPreferences.getInstance(AppLockActivity.this).isAppLockCertainTime()){
            finish();
            return;
        }
        if(isComeFromSetting) {
            if (isSuccess) {
                setSuccess(true);
            }
            // In settings mode closing is routed through onBackPressed, so the same back rules
            // apply.
            onBackPressed();
        } else if(getIntent() != null && getIntent().getBooleanExtra("isAppLock", false)){
            finishAffinity();
        } else {
            // RESULT_OK is set only on success; otherwise the caller gets the default canceled
            // result.
            if (isSuccess) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onSelectNone() {

    }

    @Override
    public void onSelectPassword() {
        showPasswordFrag(true);
    }

    @Override
    public void onSelectPin() {
        showPinFrag(true);
    }

    @Override
    public void onSelectSixDigitPin() {
        showSixDigPinFrag(true);
    }

    @Override
    public void onSelectPattern() {

    }


    @Override
    public void onAppLockModeChanged(boolean isEnable) {
        // Enabling opens the options screen to pick a lock type; disabling leaves it to the
        // settings fragment to update its status.
        putLowRatingScore();
        if(isEnable){
            showAppLockOptionsFragment(R.anim.slide_from_right, 0);
        }else {
            mAppLockFragment.changeAppLockModeStatus();
        }
    }

    @Override
    public void onChangePassword() {
        // Changing the password first asks for the current lock in a new instance with action 25;
        // an OK result opens the options screen.
        onShowAppLockActivity(25);
    }


    private void setSubHeadingForHomeTitle(Spanned changeText) {
        if (appLockToolBar.getToolbar() != null) {
            appLockToolBar.getToolbar().setSubtitle(changeText);
        }
    }


    private void setCaptionForHomeTitle(String changeText) {
        appLockToolBar.setToolbarTitle(changeText);
    }

    private void hideSubHeadingFromHomeTitle() {
        if (appLockToolBar.getToolbar() != null) {
            appLockToolBar.getToolbar().setSubtitle(null);
        }
    }


    /**
     * Hides the toolbar view itself; the null check covers calls made before onCreate builds it.
     */
    private void hideActionBar(){
        if(appLockToolBar != null) {
            appLockToolBar.getToolbar().setVisibility(View.GONE);
        }
    }

    private void showActionBar(){
        getSupportActionBar().show();
    }

    @Override
    public void onShowDoneActionMenu() {
        //do nothing
    }


    @Override
    public void onChangeCaption(String caption) {
        setCaptionForHomeTitle(caption);
    }


    @Override
    public void onShowAppLockFragment(int transitionAnim, int popAnim) {
        if(mAppLockFragment != null) {
            showAppLockFragment(transitionAnim, popAnim);
            // A reused settings fragment is refreshed with the current enable flag so its options
            // match the preferences.
            mAppLockFragment.checkIfAppLockEnabledAndShowOptions(AppLockPreferences.getInstance(AppLockActivity.this).isAppLockEnable());
        } else{
            showAppLockFragment(transitionAnim, popAnim);
        }
    }

    @Override
    public void onShowAppLockOptionFragment() {
        showAppLockOptionsFragment(R.anim.slide_from_right, 0);
    }

    @Override
    public boolean getAppLockSessionExpired() {
        // Reads the flag straight from preferences, so fragments see the value onSuccess last
        // stored.
        return AppLockPreferences.getInstance(AppLockActivity.this).isAppLockSessionExpired();
    }

    @Override
    public void onHideKeyBoard(View view) {
        hideKeyBoard();
    }

    /**
     * Hiding needs the window token of the focused view; with nothing focused there is nothing to
     * hide.
     */
    private void hideKeyBoard() {
        View view = this.getCurrentFocus();
        if(view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onShowKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles instead of plainly showing, forcing the keyboard up; the view parameter is not
        // used.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    @Override
    public void onShowSecurityQuestionFragment(Passcode passcode, int actionType) {
        showSecurityQuestionFragment(passcode, actionType);
    }


    @Override
    public void onShowAppLockActivity(int actionType) {
        // Opens another instance for a result with request code 1040, which onActivityResult
        // handles.
        showAppLockActivityForResult(this, 1040, null, actionType, false);
    }


    @Override
    public void onSetSubheadingForTitle(Spanned changeText) {
        setSubHeadingForHomeTitle(changeText);
    }

    @Override
    public void hideSubheadingForTitle() {
        hideSubHeadingFromHomeTitle();
    }



    /**
     * Puts up the block message with the toolbar hidden and a white toolbar background; the forgot
     * link is shown only when asked for.
     */
    @Override
    public void onShowAppLockMessage(boolean isShowForgotLink) {
        hideActionBar();
        hideKeyBoard();
        if(!isShowForgotLink){
            reset_view.setVisibility(View.GONE);
        } else{
            reset_view.setVisibility(View.VISIBLE);
        }
        mFragmentContainerView.setVisibility(View.GONE);
        app_lock_message_container.setVisibility(View.VISIBLE);
        toolBar_bg.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
        setLockMessage();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for request 1040 are handled, and data must then carry the actionType.
        // Cases 24, 26 and 27 call into mAppLockFragment, so they rely on the settings fragment
        // having been created.
        if (RESULT_OK == resultCode && requestCode == 1040) {
            switch (data.getIntExtra("actionType", -1)) {
                case 24:
                    mAppLockFragment.changeAppLockModeStatus();
                    break;
                case 25:
                    onShowAppLockOptionFragment();
                    break;
                case 26:
                    mAppLockFragment.changeFingerPrintStatus();
                    break;
                case 27:
                    mAppLockFragment.changeIntervals();
                    break;
                default:
                    break;
            }

        }

    }


    @Override
    public void success() {
        // Biometric success also marks the app as eligible to start a session before going through
        // the shared onSuccess path.
        AppLockPreferences.getInstance(AppLockActivity.this).setLockSessionStatus(false);
        AppLockPreferences.getInstance(AppLockActivity.this).setAppLockSessionExpired(false);
        AppLockPreferences.getInstance(AppLockActivity.this).setEligibleToStartSession(true);
        onSuccess(false, false);
    }

    @Override
    public void fail(@NonNull String code) {
        // A failed or canceled biometric prompt closes through onCustomFinish without success,
        // rather than falling back to a typed lock.
        onCustomFinish(false);
    }

    @Override
    public void tooManyAttempts(@NonNull String code) {
        // Too many attempts or a request to use the password falls back to the typed lock screen
        // for the stored type.
        showFragBasedOnType();
    }

    @Override
    public void usePassword(@NonNull String code) {
        showFragBasedOnType();
    }

    @Override
    public void cancel(@NonNull String code) {
        onCustomFinish(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home arrow follows the same rules as the hardware back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
