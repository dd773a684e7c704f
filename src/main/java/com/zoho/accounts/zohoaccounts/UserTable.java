/*
 * Room entity storing one row per account, keyed by ZUID, with identity, sign-in, MFA and profile
 * fields plus the profile and photo update times.
 */
package com.zoho.accounts.zohoaccounts;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class UserTable {

    @PrimaryKey
    @NonNull
    public String ZUID;

    @ColumnInfo
    public String location;

    @ColumnInfo
    public String email;

    @ColumnInfo
    public String displayName;

    /**
     * Stored as an int; isSsoAccount treats only 1 as true.
     */
    @ColumnInfo
    public int isOneAuth;

    /**
     * Only 1 counts as signed in; any other value reads as false.
     */
    @ColumnInfo
    public int signedIn;

    @ColumnInfo
    public String currentScopes;

    @ColumnInfo
    public String baseUrl;

    @ColumnInfo
    public int enhancedVersion;

    @ColumnInfo
    public int status;

    @ColumnInfo
    public String appLockStatus;

    /**
     * Defaults to an empty string, while profilePicUpdatedTime has no initializer and starts null.
     */
    @ColumnInfo
    public String profileUpdatedTime = "";

    @ColumnInfo
    public String profilePicUpdatedTime;

    @ColumnInfo
    public String locale = "";
    @ColumnInfo
    public String gender = "";
    @ColumnInfo
    public String firstName = "";
    @ColumnInfo
    public String lastName = "";
    @ColumnInfo
    public String timeZone = "";

    @ColumnInfo
    public boolean mfaWithBioMetricConfigured;

    @ColumnInfo
    public boolean mfaSetupCompleted;

    @ColumnInfo
    public String locationMeta = "";

    /**
     * Same location plus ZUID concatenation with no separator as UserData uses.
     */
    @Ignore
    public String getAccountManagerAccName() {
        return location + ZUID;
    }

    public Boolean isSignedIn() {
        return signedIn == 1;
    }

    public Boolean isSsoAccount() {
        return isOneAuth == 1;
    }
}
