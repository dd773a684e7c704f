package com.zoho.accounts.zohoaccounts.constants;

/** Who may see the profile photo that is uploaded; sent with the photo as its "visibility". */
public enum PhotoVisibility {
    PUBLIC, ORGANIZATION, CONTACTS, ONLY_ME
}
