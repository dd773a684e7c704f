/*
 * Holds one task of a contact: its subject and due date, ids from the client and server side, and
 * a nested CRM record; each accessor only reads or writes its own field.
 */
package com.zoho.cardscanner.sync.api.models;

/**
 * This class holds the tasks information of the contact
 */
public final class APIContactTask {
    private String due_date;
    /**
     * Kept apart from tasks_server_id; the two are separate fields and nothing here copies one
     * into the other.
     */
    private String serverId;
    private String subject;
    private String tasks_client_id;
    private String tasks_server_id;
    private APIContactCRMService zohocrm;

    public final String getDue_date() {
        return this.due_date;
    }

    public final String getServerId() {
        return this.serverId;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getTasks_client_id() {
        return this.tasks_client_id;
    }

    public final String getTasks_server_id() {
        return this.tasks_server_id;
    }

    public final APIContactCRMService getZohocrm() {
        return this.zohocrm;
    }

    /**
     * Stores the due date as the given string with no parsing or format check, so any format, or
     * null, passes through unchanged.
     */
    public final void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setTasks_client_id(String tasks_client_id) {
        this.tasks_client_id = tasks_client_id;
    }

    public final void setTasks_server_id(String tasks_server_id) {
        this.tasks_server_id = tasks_server_id;
    }

    public final void setZohocrm(APIContactCRMService zohocrm) {
        this.zohocrm = zohocrm;
    }
}
