/*
 * Settings screen for the app lock. It has an on/off switch, a fingerprint switch, auto-lock
 * interval rows with tick marks, and buttons for changing the password and the security questions.
 * Saved state is read from AppLockPreferences in onViewCreated, and the views are set to match it.
 * User actions either write preferences directly, as interval choices do, or are handed to the
 * host activity through AppLockInterface, as the lock and fingerprint switches and the password
 * and security-question buttons are. The host is captured in onAttach. Every click and switch
 * handler does nothing until a host that implements the interface is attached.
 */
package com.zoho.bcr.applock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;

import unnamed.CoroutineErrors;

/**
 * App lock fragment to show all app lock operations
 */
public class AppLockFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onAttach only when the host activity implements AppLockInterface; while it is null,
     * onClick and onCheckedChanged ignore every event.
     */
    private AppLockInterface mAppLockInterface;
    private View fingerPrintConatiner;
    private View autoLockContainer;
    private View pswdChangeConatiner;
    private View updateSecurityContainer;
    /**
     * One tick view per auto-lock interval row; setTickView and changeIntervals hide all five and
     * then show at most one.
     */
    private View mEveryTimeTick;
    private View mOneMinuteTick;
    private View mThreeMinuteTick;
    private View mFiveMinuteTick;
    private View mTenMinuteTick;
    private SwitchCompat mUseFingerPrintStatusBtn;
    private SwitchCompat mAppLockStatusBtn;
    /**
     * Auto-lock interval in milliseconds: 0 means lock every time, and the others are 1, 3, 5 or
     * 10 minutes (60000 to 600000 ms), so the int casts in onClick cannot overflow.
     */
    private int mSelectedInterval;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_lock, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields must be assigned before setTickView and checkIfAppLockEnabledAndShowOptions
        // run below, because both use them.
        mEveryTimeTick = view.findViewById(R.id.tick_every_time);
        mOneMinuteTick = view.findViewById(R.id.tick_one_minute);
        mThreeMinuteTick = view.findViewById(R.id.tick_three_minute);
        mFiveMinuteTick = view.findViewById(R.id.tick_five_minute);
        mTenMinuteTick = view.findViewById(R.id.tick_ten_minute);
        autoLockContainer =  view.findViewById(R.id.auto_lock_container);
        pswdChangeConatiner = view.findViewById(R.id.app_lock_opt_change_pwd);
        fingerPrintConatiner = view.findViewById(R.id.finger_print_switch_container);
        updateSecurityContainer = view.findViewById(R.id.update_security_questions_btn);
        view.findViewById(R.id.every_time_container).setOnClickListener(this);
        view.findViewById(R.id.one_minute_container).setOnClickListener(this);
        view.findViewById(R.id.three_minute_container).setOnClickListener(this);
        view.findViewById(R.id.five_minute_container).setOnClickListener(this);
        view.findViewById(R.id.ten_minute_container).setOnClickListener(this);
        view.findViewById(R.id.app_lock_opt_change_pwd).setOnClickListener(this);
        updateSecurityContainer.setOnClickListener(this);
        mUseFingerPrintStatusBtn = view.findViewById(R.id.finger_print_switch);
        mAppLockStatusBtn = view.findViewById(R.id.app_lock_enable_or_disable_toggle_btn);

        // Visibility here depends only on device capability; checkIfAppLockEnabledAndShowOptions
        // then hides the row again if the lock is off.
        if(PasswordUtils.canUseFingerPrintInThisDevice(getActivity())) {
            view.findViewById(R.id.finger_print_switch_container).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.finger_print_switch_container).setVisibility(View.GONE);
        }
        boolean isEnable = AppLockPreferences.getInstance(getContext()).isAppLockEnable();
        setTickView();
        checkIfAppLockEnabledAndShowOptions(isEnable);
        // The listeners are attached before the setChecked calls, so those calls do reach
        // onCheckedChanged, but its isPressed check drops them and restoring saved state fires no
        // host callbacks.
        mAppLockStatusBtn.setOnCheckedChangeListener(this);
        mUseFingerPrintStatusBtn.setOnCheckedChangeListener(this);
        mAppLockStatusBtn.setChecked(isEnable);
        mUseFingerPrintStatusBtn.setChecked(AppLockPreferences.getInstance(getContext()).isUseFingerPrintEnable(getActivity()));
    }

    /**
     * To hide all otpins containers Ticks
     */
    private void hideAllTicks() {
        // Clears every tick so the caller can then show just the selected one.
        mEveryTimeTick.setVisibility(View.GONE);
        mOneMinuteTick.setVisibility(View.GONE);
        mFiveMinuteTick.setVisibility(View.GONE);
        mTenMinuteTick.setVisibility(View.GONE);
        mThreeMinuteTick.setVisibility(View.GONE);
    }

    /**
     * set seletect tick image view
     */
    private void setTickView() {
        // The int interval is widened to long for each comparison. For example, a stored 180000
        // equals 3 * 60000, so the three-minute tick is shown. A stored value that matches none of
        // the five options leaves every tick hidden.
        mSelectedInterval = AppLockPreferences.getInstance(getContext()).getSessionIntervals();
        hideAllTicks();
        if(mSelectedInterval == 0) {
            mEveryTimeTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == DateUtils.MINUTE_IN_MILLIS){
            mOneMinuteTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == 3 * DateUtils.MINUTE_IN_MILLIS) {
            mThreeMinuteTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == 5 * DateUtils.MINUTE_IN_MILLIS) {
            mFiveMinuteTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == 10 * DateUtils.MINUTE_IN_MILLIS) {
            mTenMinuteTick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * to show other option views
     * @param isEnable boolean value for show/hide other op view
     */
    public void checkIfAppLockEnabledAndShowOptions(boolean isEnable) {
        if(isEnable) {
            showOptionViews(true);
        } else {
            showOptionViews(false);
        }
    }

    /**
     * to show other views
      * @param isEnable boolean value for show/hide other op view
     */
    private void showOptionViews(boolean isEnable) {
        // Enabling shows the fingerprint row only on capable devices, but disabling hides all four
        // groups unconditionally.
        if(isEnable) {
            autoLockContainer.setVisibility(View.VISIBLE);
            pswdChangeConatiner.setVisibility(View.VISIBLE);
            updateSecurityContainer.setVisibility(View.VISIBLE);
            if (PasswordUtils.canUseFingerPrintInThisDevice(getActivity()))
                fingerPrintConatiner.setVisibility(View.VISIBLE);
        } else {
            autoLockContainer.setVisibility(View.GONE);
            pswdChangeConatiner.setVisibility(View.GONE);
            fingerPrintConatiner.setVisibility(View.GONE);
            updateSecurityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, the error is reported, the field stays
        // null, and the fragment stays inert instead of crashing.
        if (activity instanceof AppLockInterface) {
            mAppLockInterface = (AppLockInterface) activity;
        } else {
            CoroutineErrors.reportError("Must implement AppLockInterface");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if (mAppLockInterface != null) {
            int id = view.getId();
            if (id == R.id.app_lock_opt_pattern) {
                mAppLockInterface.onSelectPattern();
            } else if (id == R.id.app_lock_opt_pin) {
                mAppLockInterface.onSelectPin();
            } else if (id == R.id.app_lock_opt_password) {
                mAppLockInterface.onSelectPassword();
            } else if (id == R.id.app_lock_opt_none) {
                mAppLockInterface.onSelectNone();
            } else if (id == R.id.app_lock_opt_six_digit) {
                mAppLockInterface.onSelectSixDigitPin();
            } else if (id == R.id.app_lock_opt_change_pwd) {
                mAppLockInterface.onChangePassword();
            } else if (id == R.id.every_time_container) {
                // "Every time" clears the certain-time flag and uses 0. Each minute row sets the
                // flag and stores its interval; for example, five minutes gives 5 * 60000 =
                // 300000. changeIntervals then moves the tick and persists the value.
                AppLockPreferences.getInstance(getActivity()).setAppLockCertainTime(false);
                mSelectedInterval = 0;
                changeIntervals();
            } else if (id == R.id.one_minute_container) {
                AppLockPreferences.getInstance(getActivity()).setAppLockCertainTime(true);
                mSelectedInterval = (int)DateUtils.MINUTE_IN_MILLIS;
                changeIntervals();
            } else if (id == R.id.three_minute_container) {
                AppLockPreferences.getInstance(getActivity()).setAppLockCertainTime(true);
                mSelectedInterval =(int) (3 * DateUtils.MINUTE_IN_MILLIS);
                changeIntervals();
            } else if (id == R.id.five_minute_container) {
                AppLockPreferences.getInstance(getActivity()).setAppLockCertainTime(true);
                mSelectedInterval =(int) (5 * DateUtils.MINUTE_IN_MILLIS);
                changeIntervals();
            } else if (id == R.id.ten_minute_container) {
                AppLockPreferences.getInstance(getActivity()).setAppLockCertainTime(true);
                mSelectedInterval =(int)(10 * DateUtils.MINUTE_IN_MILLIS);
                changeIntervals();
            } else if (id == R.id.update_security_questions_btn) {
                // 1042: request code for creating the security questions
                mAppLockInterface.onShowSecurityQuestionFragment(null, 1042);
            }
        }
    }

    /**
     * change app lock status
     */
    public void changeAppLockModeStatus() {
        // Inverts the stored enabled flag and wipes all stored lock data. The hash and salt become
        // empty strings; the timestamps, the blocked and certain-time flags, the attempt counter,
        // and the three security questions, answers and their salt are all reset. The option views
        // follow the new state, but the switch itself is not touched here.
        boolean isEnabled = !AppLockPreferences.getInstance(getContext()).isAppLockEnable();
        AppLockPreferences.getInstance(getContext()).setAppLockStatus(isEnabled);
        AppLockPreferences.getInstance(getContext()).saveLockHashPwd("");
        AppLockPreferences.getInstance(getContext()).saveLockUserSalt("");
        AppLockPreferences.getInstance(getContext()).setCurrentTimeForAppLock(null);
        AppLockPreferences.getInstance(getContext()).setCurrentTimeForAppLockBlocked(null);
        AppLockPreferences.getInstance(getContext()).setAppLockCertainTime(false);
        AppLockPreferences.getInstance(getContext()).setAppLockBlockedForCertainTime(false);
        AppLockPreferences.getInstance(getContext()).setPasswordAttempt(0);
        AppLockPreferences.getInstance(getContext()).setSecurityAnswer1(null);
        AppLockPreferences.getInstance(getContext()).setSecurityAnswer2(null);
        AppLockPreferences.getInstance(getContext()).setSecurityAnswer3(null);
        AppLockPreferences.getInstance(getContext()).setSecurityQuestion1(null);
        AppLockPreferences.getInstance(getContext()).setSecurityQuestion2(null);
        AppLockPreferences.getInstance(getContext()).setSecurityQuestion3(null);
        AppLockPreferences.getInstance(getContext()).setSecuritySalt(null);
        showOptionViews(isEnabled);
    }

    /**
     * change Finger Print Status
     */
    public void changeFingerPrintStatus() {
        // The switch is updated before the preference is written. That programmatic change is not
        // a press, so onCheckedChanged ignores it.
        boolean mode = !AppLockPreferences.getInstance(getContext()).isUseFingerPrintEnable(getActivity());
        mUseFingerPrintStatusBtn.setChecked(mode);
        AppLockPreferences.getInstance(getContext()).setUseFingerPrintStatus(mode);
    }

    /**
     * change interval
     */
    public void changeIntervals() {
        // Uses the same value-to-tick mapping as setTickView, but reads the field instead of
        // preferences. It then saves the field so that setTickView restores the same tick next
        // time.
        hideAllTicks();
        if(mSelectedInterval == 0) {
            mEveryTimeTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == DateUtils.MINUTE_IN_MILLIS){
            mOneMinuteTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == 3 * DateUtils.MINUTE_IN_MILLIS) {
            mThreeMinuteTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == 5 * DateUtils.MINUTE_IN_MILLIS) {
            mFiveMinuteTick.setVisibility(View.VISIBLE);
        } else if (mSelectedInterval == 10 * DateUtils.MINUTE_IN_MILLIS) {
            mTenMinuteTick.setVisibility(View.VISIBLE);
        }
        AppLockPreferences.getInstance(getContext()).saveSessionIntervals(mSelectedInterval);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(mAppLockInterface != null) {
            // Only real user presses pass this check; programmatic setChecked calls from
            // onViewCreated and changeFingerPrintStatus are filtered out here.
            if (compoundButton.isPressed()) {
                int id = compoundButton.getId();
                if (id == R.id.app_lock_enable_or_disable_toggle_btn) {
                    // The host is called only when the new position differs from the stored flag,
                    // and this method never writes that flag itself. Switching off also resets the
                    // attempt counter to 0.
                    boolean appLockStatus = AppLockPreferences.getInstance(getContext()).isAppLockEnable();
                    if(appLockStatus != b) {
                        mAppLockInterface.onAppLockModeChanged(compoundButton.isChecked());
                        if (!b) {
                            AppLockPreferences.getInstance(getContext()).setPasswordAttempt(0);
                        }
                    }
                } else if (id == R.id.finger_print_switch) {
                    // A mismatch with the stored fingerprint flag sends the user to the host's
                    // activity; the preference is not changed here.
                    boolean isEnable = AppLockPreferences.getInstance(getContext()).isUseFingerPrintEnable(getActivity());
                    if(isEnable != b) {
                        // 26: request code for the finger print enrollment scan
                        mAppLockInterface.onShowAppLockActivity(26);
                    }
                }
            }

        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; this fragment handles no request codes itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
