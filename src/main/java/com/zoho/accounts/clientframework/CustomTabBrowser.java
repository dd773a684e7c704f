/*
 * Describes a browser by package name, with a flag for the default one; equality and hashing use
 * only the package name, so the flag never affects matching.
 */
package com.zoho.accounts.clientframework;

import androidx.annotation.Nullable;

public class CustomTabBrowser {

    private String packageName;
    private boolean isDefault = false;

    CustomTabBrowser(String packageName) {
        this.packageName = packageName;
    }

    CustomTabBrowser(String packageName, boolean isDefault) {
        this.packageName = packageName;
        this.isDefault = isDefault;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        // A null argument compares the package name with null, which gives false.
        CustomTabBrowser browser = (CustomTabBrowser) obj;

        return this.packageName.equals(browser == null ? null : browser.packageName);
    }

    String getPackageName() {
        return packageName;
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    public boolean isDefault() {
        return isDefault;
    }
}
