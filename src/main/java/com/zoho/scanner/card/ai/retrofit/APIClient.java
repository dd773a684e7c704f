package com.zoho.scanner.card.ai.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*  APIClient.java
    This is client class which is responsible for creating the retrofit instance with okhttp client.
 */
public final class APIClient {
    public static final APIClient INSTANCE = new APIClient();

    private APIClient() {
    }

    /**
     * Builds a new OkHttp client, Gson and Retrofit instance on every call, each bound to one
     * request ID. BASIC logging writes only the request and response lines to the log, no
     * bodies.
     */
    public final APIInterface createAPIInterface(String baseURL, String requestID) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.level(HttpLoggingInterceptor.Level.BASIC);

        // header for request ID
        Interceptor requestHeader = chain -> addRequestIdHeader(requestID, chain);

        // OkHttpClient to include the logging and headers interceptors
        OkHttpClient oKHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(requestHeader)
                .build();

        // Lenient parsing accepts JSON that strict mode rejects. serializeNulls keeps null fields
        // in serialized output.
        Gson gson = new GsonBuilder()
                .setLenient()
                .serializeNulls()
                .create();

        // Retrofit rejects a baseURL whose path does not end in "/", throwing
        // IllegalArgumentException.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(oKHttpClient) // using the custom OkHttpClient with interceptors
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(APIInterface.class);
    }

    /**
     * addHeader appends, so a header of the same name already on the request is kept alongside
     * this one.
     */
    public static Response addRequestIdHeader(String requestId, Interceptor.Chain chain) throws java.io.IOException {
        Request originalRequest = chain.request(); // Get the original request

        // Add the X-ZOHO-Request-ID header
        Request requestWithHeader = originalRequest.newBuilder()
                .addHeader("X-ZOHO-Request-ID", requestId)
                .build();

        return chain.proceed(requestWithHeader); // Proceed with the modified request
    }
}
