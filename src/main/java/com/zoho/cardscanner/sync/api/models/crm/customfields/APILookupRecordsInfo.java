/*
 * Carries the paging metadata Gson reads from the info object of a lookup-records response: count,
 * page, page size, sort key and order, and whether more pages follow.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

import com.google.gson.annotations.SerializedName;

public final class APILookupRecordsInfo {
    @SerializedName("count")
    private Integer count;

    /**
     * Primitive, so a response without more_records reads as false, the same as one that reports
     * no further pages.
     */
    @SerializedName("more_records")
    private boolean moreRecords;

    /**
     * Boxed Integers stay null when their key is missing, so unboxing getPage or getPerPage into
     * an int throws NullPointerException.
     */
    @SerializedName("page")
    private Integer page;

    @SerializedName("per_page")
    private Integer perPage;

    @SerializedName("sort_by")
    private String sortBy;

    @SerializedName("sort_order")
    private String sortOrder;

    public final Integer getCount() {
        return count;
    }

    public final boolean getMoreRecords() {
        return moreRecords;
    }

    public final Integer getPage() {
        return page;
    }

    public final Integer getPerPage() {
        return perPage;
    }

    public final String getSortBy() {
        return sortBy;
    }

    public final String getSortOrder() {
        return sortOrder;
    }

    public final void setCount(Integer count) {
        this.count = count;
    }

    public final void setMoreRecords(boolean moreRecords) {
        this.moreRecords = moreRecords;
    }

    public final void setPage(Integer page) {
        this.page = page;
    }

    public final void setPerPage(Integer perPage) {
        this.perPage = perPage;
    }

    public final void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public final void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
