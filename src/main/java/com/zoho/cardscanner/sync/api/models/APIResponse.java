/*
 * Holds a general server reply: a code, status and message, plus an email, a token and a zuid
 * string; all six fields are independent and null until set.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIResponse {
    /**
     * Boxed Integer: it is null when absent, so unbox it only after a null check, or a
     * NullPointerException is thrown.
     */
    private Integer code;
    private String email;
    private String message;
    private String status;
    private String token;
    private String zuid;

    public final Integer getCode() {
        return this.code;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getZuid() {
        return this.zuid;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setZuid(String zuid) {
        this.zuid = zuid;
    }

}
