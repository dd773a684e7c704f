/*
 * Holds the top-level shape of a lookup-records reply: Gson fills data with the record list and
 * info with its paging details.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class APILookupRecordsResponse {
    @SerializedName("data")
    private List<APILookupRecord> data;

    @SerializedName("info")
    private APILookupRecordsInfo info;

    public final List<APILookupRecord> getData() {
        return data;
    }

    public final APILookupRecordsInfo getInfo() {
        return info;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getData.
     */
    public final void setData(List<APILookupRecord> list) {
        data = list;
    }

    public final void setInfo(APILookupRecordsInfo apiLookupRecordsInfo) {
        info = apiLookupRecordsInfo;
    }
}
