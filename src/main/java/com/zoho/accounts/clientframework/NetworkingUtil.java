/*
 * Lazily builds one shared instance around the SDK's OkHttp client, or around a fresh default
 * client when none is set. It posts form-encoded requests synchronously and wraps the outcome in
 * an IAMNetworkResponse holding the headers, the parsed JSON and a success flag.
 */
package com.zoho.accounts.clientframework;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the portal SDK's form POSTs to the portal accounts server and reads the JSON answer. A failed
 * request gives an unsuccessful response with an empty JSON object, so readers see neither a token nor an
 * error (the callers treat that as a network error).
 */
class NetworkingUtil {
    private static NetworkingUtil instance;
    private final OkHttpClient client;

    private NetworkingUtil(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Synchronized so two first callers cannot build two instances; the client is picked only
     * once, so a client set on IAMClientSDKImpl later is not used.
     */
    static synchronized NetworkingUtil getInstance() {
        if (instance == null) {
            OkHttpClient shared = IAMClientSDKImpl.getHttpClient();
            instance = new NetworkingUtil(shared != null ? shared : new OkHttpClient());
        }
        return instance;
    }

    /**
     * Blocks the calling thread until the server answers. Form entries with a null key or a null
     * value are dropped from the body.
     */
    IAMNetworkResponse requestUrlConnection(String url, HashMap<String, String> params, HashMap<String, String> headers) {
        IAMNetworkResponse networkResponse = new IAMNetworkResponse();
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        // Any HTTP status counts as success once the body parses as JSON, so a 500 with a JSON
        // error body still has success true. The try-with-resources closes the response.
        try (Response response = client.newCall(request.build()).execute()) {
            networkResponse.setHeaders(response.headers());
            String body = response.body() != null ? response.body().string() : "";
            // An empty body makes new JSONObject("") throw JSONException, which lands in the
            // general_error branch.
            networkResponse.setResponse(new JSONObject(body));
            networkResponse.setSuccess(true);
        } catch (IOException e) {
            networkResponse.setException(e);
            networkResponse.setIamErrorCodes(IAMErrorCodes.NETWORK_ERROR);
            networkResponse.setResponse(new JSONObject());
        } catch (JSONException e) {
            networkResponse.setException(e);
            networkResponse.setIamErrorCodes(IAMErrorCodes.general_error);
            networkResponse.setResponse(new JSONObject());
        }
        return networkResponse;
    }
}
