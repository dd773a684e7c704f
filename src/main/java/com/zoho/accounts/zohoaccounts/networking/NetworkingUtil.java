/*
 * Sends the sign-in SDK's HTTP calls through one shared OkHttp client and wraps each answer in an
 * IAMNetworkResponse. The get and post overloads only build the request and pass it to execute,
 * which adds the headers, runs the call on the calling thread and parses the body as JSON.
 * Failures come back in the response as an error code and the caught exception instead of being
 * thrown.
 */
package com.zoho.accounts.zohoaccounts.networking;

import android.content.Context;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the sign-in SDK's requests to the accounts server (GET, form POST, or a raw body POST) with the
 * given headers and reads the JSON answer into an IAMNetworkResponse.
 */
public class NetworkingUtil {
    private static NetworkingUtil instance;
    private final OkHttpClient client = new OkHttpClient();

    private NetworkingUtil() {
    }

    /**
     * Synchronized so that two threads calling at the same time can't each create an instance.
     */
    public static synchronized NetworkingUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkingUtil();
        }
        return instance;
    }

    public IAMNetworkResponse get(String url, Map<String, String> headers) {
        return execute(new Request.Builder().url(url).get(), headers);
    }

    public IAMNetworkResponse post(String url, Map<String, String> params, Map<String, String> headers) {
        // Entries whose key or value is null are left out, and a null or empty map gives an empty
        // form body.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()), headers);
    }

    public IAMNetworkResponse post(String url, String body, Map<String, String> headers) {
        // A null body is sent as an empty string, with a JSON content type.
        RequestBody requestBody = RequestBody.create(body == null ? "" : body, MediaType.parse("application/json; charset=utf-8"));
        return execute(new Request.Builder().url(url).post(requestBody), headers);
    }

    public IAMNetworkResponse post(String url, Map<String, String> headers) {
        // The cast picks the form overload, because a bare null would match both the Map and the
        // String versions.
        return post(url, (Map<String, String>) null, headers);
    }

    private IAMNetworkResponse execute(Request.Builder request, Map<String, String> headers) {
        IAMNetworkResponse networkResponse = new IAMNetworkResponse();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        // execute() blocks until the server answers, and try-with-resources closes the response so
        // its connection is released.
        try (Response response = client.newCall(request.build()).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            // An empty or non-JSON body makes this constructor throw, which is reported as
            // invalid_json_response. Success depends only on the parse, not on the HTTP status.
            networkResponse.setResponse(new JSONObject(body));
            networkResponse.setSuccess(true);
        } catch (IOException e) {
            networkResponse.setException(e);
            networkResponse.setIamErrorCodes(IAMErrorCodes.NETWORK_ERROR);
        } catch (JSONException e) {
            networkResponse.setException(e);
            networkResponse.setIamErrorCodes(IAMErrorCodes.invalid_json_response);
        }
        return networkResponse;
    }
}
