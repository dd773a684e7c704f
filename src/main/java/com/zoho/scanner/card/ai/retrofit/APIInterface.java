package com.zoho.scanner.card.ai.retrofit;

import com.zoho.scanner.card.ai.model.AIResponse;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/*
 * APIInterface.java:
 * This Java interface is used for defining the REST API methods and their parameters.
 * */
public interface APIInterface {
    /**
     * Java form of a Kotlin suspend function. The Continuation receives the response, and the
     * Object return can be the suspension marker.
     */
    @Multipart
    @POST("zs/ai/smartdata?type=business_card")
    Object recognizeBusinessCard(
            @Part MultipartBody.Part image,
            Continuation<? super retrofit2.Response<AIResponse>> $completion);

}
