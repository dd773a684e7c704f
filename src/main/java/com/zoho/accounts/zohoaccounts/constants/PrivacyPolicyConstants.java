/*
 * Exposes one shared instance; the private constructor blocks creating any other.
 */
package com.zoho.accounts.zohoaccounts.constants;

public final class PrivacyPolicyConstants {

    public static final PrivacyPolicyConstants INSTANCE = new PrivacyPolicyConstants();

    private PrivacyPolicyConstants() {}
}
