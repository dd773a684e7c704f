/*
 * Mutable note with title and content text, notes_client_id and notes_server_id, a separate
 * serverId and nested APIContactCRMService settings; accessors do no checks.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContactNote {

    /**
     * Content and title accept any String, including null or empty.
     */
    private String content;

    /**
     * Three id fields are independent Strings: notes_client_id, notes_server_id and serverId are
     * never kept in step here, so each must be set on its own.
     */
    private String notes_client_id;

    private String notes_server_id;

    private String serverId;

    private String title;

    /**
     * Returned and stored by reference, null until set.
     */
    private APIContactCRMService zohocrm;

    public final String getContent() {
        return this.content;
    }

    public final String getNotes_client_id() {
        return this.notes_client_id;
    }

    public final String getNotes_server_id() {
        return this.notes_server_id;
    }

    public final String getServerId() {
        return this.serverId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final APIContactCRMService getZohocrm() {
        return this.zohocrm;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setNotes_client_id(String notes_client_id) {
        this.notes_client_id = notes_client_id;
    }

    public final void setNotes_server_id(String notes_server_id) {
        this.notes_server_id = notes_server_id;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setZohocrm(APIContactCRMService zohocrm) {
        this.zohocrm = zohocrm;
    }
}
