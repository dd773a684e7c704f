/*
 * Holds a login reply: a code, status and message, plus the user id and unique id it returns;
 * every field is null until set.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APILoginResponse {
    /**
     * Boxed Integer, so a missing code reads as null, and comparing it with an int unboxes it and
     * throws a NullPointerException.
     */
    private Integer code;
    private String message;
    private String status;
    private String uniqueId;
    private String userId;

    public final Integer getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getUniqueId() {
        return this.uniqueId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
