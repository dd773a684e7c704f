/*
 * Holds the privacy settings screen's switch states and group visibilities as LiveData, all
 * derived from a SettingAction. The constructor reads the stored consent state and module presence
 * once. Each update method stores one switch value. Then saveState folds the crash, usage and
 * user-id switches back into a single AppticsTrackingState, writes it through the action, and
 * refreshes the logs and user-id groups.
 */
package com.zoho.apptics.ui;

import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zoho.apptics.common.AppticsTrackingState;

import kotlin.NoWhenBranchMatchedException;

public final class SettingViewModel extends ViewModel {

    private final SettingAction settingAction;
    private final MutableLiveData<Boolean> crashTrackingSwitchState;
    private final MutableLiveData<Boolean> usageTrackingSwitchState;
    private final MutableLiveData<Boolean> userIdSwitchState;
    private final MutableLiveData<Boolean> logsSwitchState;
    private final MutableLiveData<Integer> crashUIGroupVisibility;
    private final MutableLiveData<Integer> logsUIGroupVisibility;
    private final MutableLiveData<Integer> userUIGroupVisibility;

    public SettingViewModel(SettingAction settingAction) {
        this.settingAction = settingAction;
        crashTrackingSwitchState = new MutableLiveData<>();
        usageTrackingSwitchState = new MutableLiveData<>();
        userIdSwitchState = new MutableLiveData<>();
        logsSwitchState = new MutableLiveData<>();
        crashUIGroupVisibility = new MutableLiveData<>();
        logsUIGroupVisibility = new MutableLiveData<>();
        userUIGroupVisibility = new MutableLiveData<>();

        // Order matters here. The crash switch first takes the crash module's presence, and
        // setConsentState then overwrites both tracking switches for every state except UNKNOWN;
        // under UNKNOWN the crash switch keeps that presence value and usage stays false. The
        // user-id switch is set last, from getUserIdState, so it wins over whatever
        // setUpUserIdSwitch wrote. Afterwards all three switches are non-null, which saveState
        // relies on when unboxing.
        crashTrackingSwitchState.setValue(settingAction.checkCrashModuleIsPresent());
        usageTrackingSwitchState.setValue(false);
        setConsentState(settingAction.getConsentState());
        crashUIGroupVisibility.setValue(getCrashVisibilityState());
        userIdSwitchState.setValue(getUserIdState());
        setUpLogsControl();
    }

    /**
     * Passes the choice straight to the action without touching logsSwitchState. The switch shows
     * the new value only after setUpLogsControl runs again, as it does on the next saveState.
     */
    public void setRemoteLoggerEnabled(boolean isEnabled)
    {
        settingAction.setRemoteLoggerEnabled(isEnabled);
    }
    /**
     * The crash group is shown only when the crash tracker module is registered.
     */
    private int getCrashVisibilityState()
    {
        if(settingAction.checkCrashModuleIsPresent())
        {
            return View.VISIBLE;
        }
        return View.GONE;
    }
    /**
     * Returns true only for the three WITH_PII states; NO_TRACKING and UNKNOWN count as off. A
     * constant not listed here throws NoWhenBranchMatchedException, and a null state throws
     * NullPointerException from the enum switch.
     */
    private boolean getUserIdState()
    {
        switch ( settingAction.getConsentState())
        {
            case ONLY_USAGE_TRACKING_WITH_PII:
            case ONLY_CRASH_TRACKING_WITH_PII:
            case USAGE_AND_CRASH_TRACKING_WITH_PII:
                return true;
            case USAGE_AND_CRASH_TRACKING_WITHOUT_PII:
            case ONLY_USAGE_TRACKING_WITHOUT_PII:
            case ONLY_CRASH_TRACKING_WITHOUT_PII:
            case NO_TRACKING:
            case UNKNOWN:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
    /**
     * Splits a stored consent state into the crash and usage switches and hands the WITH_PII or
     * WITHOUT_PII part to setUpUserIdSwitch. NO_TRACKING hides the user-id group directly. UNKNOWN
     * changes nothing, leaving the values the switches already hold.
     */
    private void setConsentState(AppticsTrackingState state) {
        switch (state) {
            case ONLY_USAGE_TRACKING_WITH_PII:
                crashTrackingSwitchState.setValue(false);
                usageTrackingSwitchState.setValue(true);
                setUpUserIdSwitch(true);
                break;
            case USAGE_AND_CRASH_TRACKING_WITH_PII:
                crashTrackingSwitchState.setValue(true);
                usageTrackingSwitchState.setValue(true);
                setUpUserIdSwitch(true);
                break;
            case ONLY_CRASH_TRACKING_WITH_PII:
                crashTrackingSwitchState.setValue(true);
                usageTrackingSwitchState.setValue(false);
                setUpUserIdSwitch(true);
                break;
            case ONLY_USAGE_TRACKING_WITHOUT_PII:
                crashTrackingSwitchState.setValue(false);
                usageTrackingSwitchState.setValue(true);
                setUpUserIdSwitch(false);
                break;
            case USAGE_AND_CRASH_TRACKING_WITHOUT_PII:
                crashTrackingSwitchState.setValue(true);
                usageTrackingSwitchState.setValue(true);
                setUpUserIdSwitch(false);
                break;
            case ONLY_CRASH_TRACKING_WITHOUT_PII:
                crashTrackingSwitchState.setValue(true);
                usageTrackingSwitchState.setValue(false);
                setUpUserIdSwitch(false);

                break;
            case NO_TRACKING:
                crashTrackingSwitchState.setValue(false);
                usageTrackingSwitchState.setValue(false);
                userUIGroupVisibility.setValue(View.GONE);
                break;
            case UNKNOWN: {
                break;
            }
        }

    }

    /**
     * The logs group is shown, with its switch read from the remote logs manager, only when the
     * logger module is registered. Otherwise the group is hidden and logsSwitchState keeps its
     * prior value, which is null if it was never set.
     */
    private void setUpLogsControl()
    {
        if(settingAction.checkLoggerIsPresent())
        {
            logsUIGroupVisibility.setValue(View.VISIBLE);
            logsSwitchState.setValue(settingAction.getRemoteLoggerState());

        }else{
            logsUIGroupVisibility.setValue(View.GONE);

        }
    }

    /**
     * With anonymity type 0 the switch value is not written, so userIdSwitchState keeps its
     * earlier value.
     */
    private void setUpUserIdSwitch(boolean isTrackingEnabled)
    {
        // anonymity type 0 hides the user id controls
        if(settingAction.getAnonymityType()==0){
            userUIGroupVisibility.setValue(View.GONE);
        }else{
            userUIGroupVisibility.setValue(View.VISIBLE);
            userIdSwitchState.setValue(isTrackingEnabled);
        }
    }

    /**
     * Crash and usage both on picks the USAGE_AND_CRASH pair, and either one alone picks its ONLY_
     * pair. The user-id switch then chooses WITH_PII or WITHOUT_PII. Both off gives NO_TRACKING
     * whatever the user-id switch says. For example, crash on, usage off and user id on gives
     * ONLY_CRASH_TRACKING_WITH_PII.
     */
    private void saveState() {
        AppticsTrackingState state = null;
        if (crashTrackingSwitchState.getValue() && usageTrackingSwitchState.getValue()) {
            if (userIdSwitchState.getValue())
                state = AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII;
            else
                state = AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII;
        } else if (crashTrackingSwitchState.getValue()) {
            if (userIdSwitchState.getValue())
                state = AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII;
            else
                state = AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII;
        } else if (usageTrackingSwitchState.getValue()) {
            if (userIdSwitchState.getValue())
                state = AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII;
            else
                state = AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII;
        } else {
            state = AppticsTrackingState.NO_TRACKING;
        }
        settingAction.setTrackingStatus(state);
        // The logs group is re-read after each save. The user id group is shown for every state
        // except NO_TRACKING, unless anonymity type 0 hides it.
        setUpLogsControl();
        if(state==AppticsTrackingState.NO_TRACKING)userUIGroupVisibility.setValue(View.GONE);
        else{
            userUIGroupVisibility.setValue(settingAction.getAnonymityType()==0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Each update method changes one switch and saves at once, so every toggle writes a full
     * tracking state built from all three switches.
     */
    public void updateCrashTrackingSwitchState(boolean state) {
        crashTrackingSwitchState.setValue(state);
        saveState();

    }

    public void updateTrackingState(boolean state) {
        usageTrackingSwitchState.setValue(state);
        saveState();

    }

    public void updateUserIdSwitchState(boolean state) {
        userIdSwitchState.setValue(state);
        saveState();
    }

    public MutableLiveData<Boolean> getCrashTrackingSwitchState() {
        return crashTrackingSwitchState;
    }

    public MutableLiveData<Boolean> getUsageTrackingSwitchState() {
        return usageTrackingSwitchState;
    }

    public MutableLiveData<Boolean> getUserIdSwitchState() {
        return userIdSwitchState;
    }

    public MutableLiveData<Integer> getCrashUIGroupVisibility() {
        return crashUIGroupVisibility;
    }
    public MutableLiveData<Integer> getUserUIGroupVisibility() {
        return userUIGroupVisibility;
    }

    public MutableLiveData<Integer> getLogsUIGroupVisibility() {
        return logsUIGroupVisibility;
    }

    public MutableLiveData<Boolean> getLogsSwitchState() {
        return logsSwitchState;
    }
}
