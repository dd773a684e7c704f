/*
 * Server environment that setSupportedDC takes; LIVE is its one value.
 */
package com.zoho.accounts.zohoaccounts;

public enum EnvironmentType {
    LIVE
}
