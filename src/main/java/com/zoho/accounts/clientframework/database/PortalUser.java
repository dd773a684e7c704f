/*
 * Room entity for one portal's client credentials, keyed by portalId. Setters store the client id
 * and secret Base64 URL-safe encoded in the public fields, and getters decode them. Code that
 * reads the fields directly, as PortalDao_Impl does, sees the encoded text.
 */
package com.zoho.accounts.clientframework.database;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PortalUser {

    @PrimaryKey
    @NonNull
    public String portalId;
    @ColumnInfo
    public String clientId;
    @ColumnInfo
    public String clientSecret;

    public String getClientId() {
        return new String(Base64.decode(this.clientId,Base64.URL_SAFE));
    }

    public String getClientSecret() {
        return new String(Base64.decode(this.clientSecret,Base64.URL_SAFE));
    }

    public void setClientId(String clientId) {
        this.clientId = Base64.encodeToString(clientId.getBytes(),Base64.URL_SAFE);
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = Base64.encodeToString(clientSecret.getBytes(),Base64.URL_SAFE);
    }
}
