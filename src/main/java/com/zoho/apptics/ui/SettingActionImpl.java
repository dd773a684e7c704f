/*
 * Adapts the Apptics SDK singletons to the SettingAction interface used by the settings screen.
 * Module presence comes from AppticsModule, consent state from AppticsSettings, and remote-log and
 * device-tracking state from AppticsCoreGraph. Every method delegates a single call and keeps no
 * state of its own.
 */
package com.zoho.apptics.ui;

import com.zoho.apptics.common.AppticsSettings;
import com.zoho.apptics.common.AppticsTrackingState;
import com.zoho.apptics.core.AppticsModule;
import com.zoho.apptics.core.di.AppticsCoreGraph;

public final class SettingActionImpl implements SettingAction {
    @Override
    public boolean checkCrashModuleIsPresent() {
        // A module counts as present when a module id is registered for it, that is, when the
        // lookup returns non-null.
        return AppticsModule.Companion.getModuleId(AppticsModule.Modules.CRASH_TRACKER)!=null;
    }

    @Override
    public boolean checkLoggerIsPresent() {
        return AppticsModule.Companion.getModuleId(AppticsModule.Modules.LOGGER)!=null;
    }

    @Override
    public int getAnonymityType() {
        return AppticsModule.Companion.getAnonymityType();
    }

    @Override
    public AppticsTrackingState getConsentState() {
        return AppticsSettings.INSTANCE.getTrackingStatus();
    }

    public boolean getIsUsageTrackingEnabled() {
        return AppticsCoreGraph.INSTANCE.getAppticsDeviceTrackingState().isUsageTrackingEnabled();
    }

    @Override
    public boolean getRemoteLoggerState() {
        return AppticsCoreGraph.INSTANCE.getRemoteLogsManager().isEnabled();
    }

    @Override
    public void setRemoteLoggerEnabled(boolean isEnabled) {
        AppticsCoreGraph.INSTANCE.getRemoteLogsManager().setEnabled(isEnabled);
    }

    @Override
    public void setTrackingStatus(AppticsTrackingState state) {
        AppticsSettings.INSTANCE.setTrackingStatus(state);
    }
}
