/*
 * Describes an error as an int code with message and status text; the code is 0 unless set by the
 * one-argument constructor or setCode.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIError {
    private int code;
    private String message;
    private String status;

    public APIError() {
    }

    /**
     * Runs the no-argument constructor first, then stores the code; message and status stay null.
     */
    public APIError(int code) {
        this();
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

}
