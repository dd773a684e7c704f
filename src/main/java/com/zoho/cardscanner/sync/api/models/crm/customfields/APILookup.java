package com.zoho.cardscanner.sync.api.models.crm.customfields;

/**
 * Describes how a field points at another record. The module and query_details fields stay null
 * unless they are set.
 */
public final class APILookup {
    private String api_name;
    private String display_label;
    private String id;
    private APILookupModule module;
    private APILookupQueryDetails query_details;
    /**
     * This flag is a primitive, so it reads false when never set.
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

    public final void setApi_name(String param) {
        api_name = param;
    }

    public final void setDisplay_label(String param) {
        display_label = param;
    }

    public final void setId(String param) {
        id = param;
    }

    public final void setModule(APILookupModule param) {
        module = param;
    }

    public final void setQuery_details(APILookupQueryDetails param) {
        query_details = param;
    }

    public final void setRevalidate_filter_during_edit(boolean param) {
        revalidate_filter_during_edit = param;
    }
}
