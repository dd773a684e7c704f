/*
 * Holds a reply carrying a profile image URL string, with the usual code, status and message; all
 * four fields are null until set.
 */
package com.zoho.cardscanner.sync.api.models;

public final class TwitterProfileImageResponse {
    /**
     * Boxed Integer, so a missing code reads as null rather than 0, and unboxing it throws a
     * NullPointerException.
     */
    private Integer code;
    private String message;
    private String profile_image_url_https;
    private String status;

    public final Integer getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getProfile_image_url_https() {
        return this.profile_image_url_https;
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

    public final void setProfile_image_url_https(String profile_image_url_https) {
        this.profile_image_url_https = profile_image_url_https;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

}
