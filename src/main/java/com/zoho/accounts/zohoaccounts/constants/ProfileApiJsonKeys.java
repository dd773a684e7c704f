/*
 * Exposes one shared instance; the private constructor blocks creating any other.
 */
package com.zoho.accounts.zohoaccounts.constants;

public final class ProfileApiJsonKeys {
    public static final ProfileApiJsonKeys INSTANCE = new ProfileApiJsonKeys();

   private ProfileApiJsonKeys() {}

}
