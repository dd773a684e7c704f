package com.zoho.accounts.zohoaccounts;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's data-centre location: its base domain (for example zoho.com), whether service URLs take the
 * location as a prefix, and the location itself. Read from the location meta the accounts server sends with
 * the user.
 */
public class DCLData {
    private final String location;
    private final String baseDomain;
    private final boolean prefixed;

    private DCLData(String location, String baseDomain, boolean prefixed) {
        this.location = location;
        this.baseDomain = baseDomain;
        this.prefixed = prefixed;
    }

    /** The entry of the location meta for the given location, or null when it has none. */
    static DCLData getTargetDCLData(JSONArray locationMeta, String location) {
        if (locationMeta == null || location == null) {
            return null;
        }
        for (int i = 0; i < locationMeta.length(); i++) {
            JSONObject dc = locationMeta.optJSONObject(i);
            if (dc != null && location.equalsIgnoreCase(dc.optString("location"))) {
                return new DCLData(dc.optString("location"), dc.optString("basedomain"), dc.optBoolean("is_prefixed"));
            }
        }
        return null;
    }

    public String getLocation() {
        return location;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public boolean isPrefixed() {
        return prefixed;
    }
}
