/*
 * Base for Retrofit callbacks that turns each reply into a call to either failure, with an
 * APIError, or success, with the body and headers. onResponse sorts HTTP replies, and onFailure
 * covers requests that produced no reply. Subclasses implement only the two abstract methods,
 * which pass results on to their listeners.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.google.gson.Gson;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.zlog.Log;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class APICallbackAdapter<T> implements Callback<T> {

    public abstract void failure(APIError error);

    public abstract void success(T result, Headers headers);

    @Override
    public void onResponse(@NotNull Call<T> call, @NotNull Response<T> response) {
        // Fallback code used when the error body cannot be turned into an APIError.
        int ERR_CODE = 400;
        APIError apiError = null;
        try {
            if (!response.isSuccessful()) {
                // These two codes get a fixed APIError without the error body being read.
                if (response.code() == 7001) {
                    failure(new APIError(7001));
                    Log.e("APICallbackAdapter", "Bad Gateway: 7001");
                    return;
                }
                if (response.code() == 7002) {
                    failure(new APIError(7002));
                    Log.e("APICallbackAdapter", "Socket Timeout: 7002");
                    return;
                }
                ResponseBody responseBody = response.errorBody();
                String responseString = responseBody != null ? responseBody.string() : null;
                Log.e("APICallbackAdapter", responseString);
                // Only bodies that parse as a JSON object or array are handed to Gson. For
                // example, a plain-text or HTML error page gets APIError(400).
                if (isJSONValid(responseString)) {
                    try {
                        apiError = new Gson().fromJson(responseString, APIError.class);
                    } catch (Exception e) {
                        Log.logThrowables(e);
                        apiError = new APIError(ERR_CODE);
                    }
                } else {
                    apiError = new APIError(ERR_CODE);
                }
            }
        } catch (Exception e) {
            Log.logThrowables(e);
            apiError = new APIError(7003);
        }
        // apiError is set only on the unsuccessful path, so null here means the reply was
        // successful.
        if (apiError != null) {
            failure(apiError);
            return;
        }
        // An exception from success or its listener is logged, not reported as a failure.
        try {
            success(response.body(), response.headers());
        } catch (Exception e) {
            Log.logThrowables(e);
        }
    }

    @Override
    public void onFailure(@NotNull Call<T> call, @NotNull Throwable error) {
        error.printStackTrace();
        Log.d("RequestFailed", "cause " + error.getCause());
        Log.logThrowables(error);
        // Every transport-level failure, where no HTTP reply arrived, is reported as
        // APIError(7004).
        failure(new APIError(7004));
    }

    /**
     * Returns true when the text parses as either a JSONObject or a JSONArray, trying the object
     * form first.
     */
    private boolean isJSONValid(String responseString) {
        try {
            new JSONObject(responseString);
        } catch (JSONException ex) {
            try {
                new JSONArray(responseString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
