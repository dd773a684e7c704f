/*
 * Carries the outcome of one network request: a success flag, the parsed JSON body and an error
 * code, plus the exception and headers. IAMClientSDKImpl checks isSuccess first and reads the
 * error code on failure. The exception and headers have setters only.
 */
package com.zoho.accounts.clientframework;

import okhttp3.Headers;

import org.json.JSONObject;

public class IAMNetworkResponse {

    private Exception exception;
    private Headers headers;
    private IAMErrorCodes iamErrorCodes;
    private JSONObject response;
    private boolean success;

    public IAMErrorCodes getIamErrorCodes() {
        return iamErrorCodes;
    }

    public JSONObject getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setException(Exception e) {
        this.exception = e;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setIamErrorCodes(IAMErrorCodes iamErrorCodes) {
        this.iamErrorCodes = iamErrorCodes;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
