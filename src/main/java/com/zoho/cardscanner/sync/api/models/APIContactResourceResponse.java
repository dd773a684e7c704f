/*
 * Mutable result holding code, status, message, server id and a List of Strings in servicesList,
 * with plain accessors and no checks.
 */
package com.zoho.cardscanner.sync.api.models;

import java.util.List;

public final class APIContactResourceResponse {

    /**
     * Boxed Integer, null until set; unboxing it before then throws NullPointerException.
     */
    private Integer code;

    private String message;

    private String serverId;

    /**
     * The getter returns the stored List itself, so additions through it change this response; it
     * is null, not empty, until setServicesList is called.
     */
    private List<String> servicesList;

    private String status;

    public final Integer getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getServerId() {
        return this.serverId;
    }

    public final List<String> getServicesList() {
        return this.servicesList;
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

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final void setServicesList(List<String> servicesList) {
        this.servicesList = servicesList;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
