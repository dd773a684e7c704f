/*
 * Holds a single shared instance of itself and of each of two nested holder classes; private
 * constructors keep INSTANCE the only object of each.
 */
package com.zoho.accounts.zohoaccounts.constants;

public final class IAMConstants {
    public static final IAMConstants INSTANCE = new IAMConstants();

    public static final class UserData {
        public static final UserData INSTANCE = new UserData();
        private UserData() {
        }
    }

    public static final class DCSwitcher {
        public static final DCSwitcher INSTANCE = new DCSwitcher();
        private DCSwitcher() {
        }
    }
    private IAMConstants() {

    }
}
