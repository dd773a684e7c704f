/*
 * Exposes one shared instance; the private constructor blocks creating any other.
 */
package com.zoho.accounts.zohoaccounts.constants;

public final class SSOConstants {

    public static final SSOConstants INSTANCE = new SSOConstants();

      private SSOConstants() {
      }
}
