package com.zoho.scanner.analytics.retrofit;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AnalyticsApiInterface {
    /**
     * Suspend-style call: the response arrives through the continuation, and all events go in one
     * form field.
     */
    @POST("analytics/sdk")
    @FormUrlEncoded
    Object postSdkEvents(@Field(value="JSONString") String JSONString, Continuation<? super Response<ResponseBody>> continuation);
}
