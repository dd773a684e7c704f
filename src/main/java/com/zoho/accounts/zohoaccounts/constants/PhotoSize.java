package com.zoho.accounts.zohoaccounts.constants;

/** Sizes of the profile photo the accounts server serves. */
public enum PhotoSize {
    ORIGINAL, STAMP, NORMAL, THUMB, MEDIUM
}
