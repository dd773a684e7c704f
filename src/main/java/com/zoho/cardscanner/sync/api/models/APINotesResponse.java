/*
 * Pairs the note's client-side id with the id the server assigned, next to the reply's code,
 * status and message; each field is set and read on its own with no checks.
 */
package com.zoho.cardscanner.sync.api.models;

/**
 * This class helps to map the response of API call from the server for create Notes.
 */
public final class APINotesResponse {
    private Integer code;
    private String message;
    /**
     * The client and server ids are independent fields; neither setter touches the other, and
     * either reads null until set.
     */
    private String notes_client_id;
    private String notes_server_id;
    private String status;

    /**
     * Returns null, not 0, when no code was set.
     */
    public final Integer getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getNotes_client_id() {
        return this.notes_client_id;
    }

    public final String getNotes_server_id() {
        return this.notes_server_id;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setNotes_client_id(String notes_client_id) {
        this.notes_client_id = notes_client_id;
    }

    public final void setNotes_server_id(String notes_server_id) {
        this.notes_server_id = notes_server_id;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
