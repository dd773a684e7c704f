package com.zoho.accounts.zohoaccounts.networking;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;

import org.json.JSONObject;

/**
 * The answer of an accounts server request: the JSON body when one came back, or the error code and the
 * exception of a failed request.
 */
public class IAMNetworkResponse {
    private boolean success;
    private JSONObject response;
    private IAMErrorCodes iamErrorCodes;
    private Exception exception;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public IAMErrorCodes getIamErrorCodes() {
        return iamErrorCodes;
    }

    public void setIamErrorCodes(IAMErrorCodes iamErrorCodes) {
        this.iamErrorCodes = iamErrorCodes;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
