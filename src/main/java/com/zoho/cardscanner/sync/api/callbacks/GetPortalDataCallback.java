/*
 * Reports a portal data request to its listener directly, without the shared adapter base class. A
 * successful reply's body goes to onSuccess. An unsuccessful reply's error body is parsed with
 * Gson into the same response type and also goes to onSuccess. Only a transport failure reaches
 * onFailure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.google.gson.Gson;
import com.zoho.cardscanner.sync.api.listeners.APICrmPlatformPortalListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.crmplatform.CrmPlatformPortalResponse;
import com.zoho.zlog.Log;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GetPortalDataCallback implements Callback<CrmPlatformPortalResponse> {

    /**
     * Used without a null check, so it must be non-null.
     */
    private final APICrmPlatformPortalListener listener;

    public GetPortalDataCallback(APICrmPlatformPortalListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(@NotNull Call<CrmPlatformPortalResponse> call, @NotNull Response<CrmPlatformPortalResponse> response) {
        if (response.isSuccessful()) {
            listener.onSuccess(response.body());
        } else {
            Gson gson = new Gson();
            CrmPlatformPortalResponse responseFromGson;
            try {
                // Gson maps the error JSON onto CrmPlatformPortalResponse. Reading the body can
                // throw an IOException, which is rethrown as an unchecked exception.
                responseFromGson = gson.fromJson(response.errorBody() != null ? response.errorBody().string() : null,CrmPlatformPortalResponse.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            listener.onSuccess(responseFromGson);
        }
    }

    @Override
    public void onFailure(@NotNull Call<CrmPlatformPortalResponse> call, @NotNull Throwable error) {
        error.printStackTrace();
        Log.d("RequestFailed", "cause " + error.getCause());
        Log.logThrowables(error);
        APIError apiError = new APIError(7004);
        // Uses the same 7004 code that the adapter base class reports for transport failures.
        listener.onFailure(apiError.getCode(),apiError.getMessage());
    }
}
