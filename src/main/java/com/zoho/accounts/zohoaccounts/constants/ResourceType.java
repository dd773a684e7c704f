package com.zoho.accounts.zohoaccounts.constants;

/** Resource types looked up by name in the app's resources. */
public enum ResourceType {
    string
}
