/*
 * Describes the target of a lookup field: its label and identifiers, plus a nested module and
 * query details that stay null until set.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

public final class APILookup {
    private String api_name;
    private String display_label;
    private String id;
    /**
     * Nested objects are held by reference, so a caller chaining getModule().getApi_name() must
     * handle a null module.
     */
    private APILookupModule module;
    private APILookupQueryDetails query_details;
    /**
     * Primitive, so it defaults to false and cannot carry a null.
     */
    private boolean revalidate_filter_during_edit;

    public final String getApi_name() {
        return api_name;
    }

    public final String getDisplay_label() {
        return display_label;
    }

    public final String getId() {
        return id;
    }

    public final APILookupModule getModule() {
        return module;
    }

    public final APILookupQueryDetails getQuery_details() {
        return query_details;
    }

    public final boolean getRevalidate_filter_during_edit() {
        return revalidate_filter_during_edit;
    }

    public final void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public final void setDisplay_label(String display_label) {
        this.display_label = display_label;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setModule(APILookupModule module) {
        this.module = module;
    }

    public final void setQuery_details(APILookupQueryDetails query_details) {
        this.query_details = query_details;
    }

    public final void setRevalidate_filter_during_edit(boolean revalidate_filter_during_edit) {
        this.revalidate_filter_during_edit = revalidate_filter_during_edit;
    }
}
