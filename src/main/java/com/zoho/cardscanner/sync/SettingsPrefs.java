/*
 * Opens the private "SettingsPrefs" preferences file on first use and reads a stored portal id
 * from it.
 */
package com.zoho.cardscanner.sync;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SettingsPrefs {

    private final Context mContext;

    /**
     * Opening waits until getPref is first called, so mContext, which the constructor assigns
     * after field initializers run, is already set.
     */
    private final Lazy prefDelegate = LazyKt.lazy(() -> {
        return openPrefs(this);
    });

    public static SharedPreferences openPrefs(SettingsPrefs settingsPrefs) {
        return settingsPrefs.mContext.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getPref() {
        return (SharedPreferences) prefDelegate.getValue();
    }

    public final String getPortalIdForCRMPlatform() {
        return this.getPref().getString("portalIdForCrmPlatform", null);
    }

    public SettingsPrefs(Context context) {
        mContext = context;
    }
}
