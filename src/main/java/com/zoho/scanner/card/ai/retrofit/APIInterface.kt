package com.zoho.scanner.card.ai.retrofit

import com.zoho.scanner.card.ai.model.AIResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/*
 * APIInterface:
 * This interface is used for defining the REST API methods and their parameters.
 * */
interface APIInterface {
    @Multipart
    @POST("zs/ai/smartdata?type=business_card")
    suspend fun recognizeBusinessCard(@Part image: MultipartBody.Part): Response<AIResponse>
}
