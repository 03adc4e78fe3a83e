/*
 * Builds a Retrofit client for the server host taken from the build config, with Gson JSON
 * conversion and an OkHttp client that has a 10-second connect timeout and retries on connection
 * failure. Nothing is cached: every getInstance and getRetrofitConnection call creates new
 * objects.
 */
package com.t2p.developer.citymart.controller.utils.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIRetrofitInstance {
    /**
     * Retrofit rejects a base URL that does not end in "/", hence the appended slash.
     */
    private static final String ENDPOINT = com.t2p.developer.citymart.BuildConfig.SERVER_HOST + "/";

    public static APIRetrofitInstance getInstance(){
        return new APIRetrofitInstance();
    }

    public Retrofit getRetrofitConnection(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();

        return new Retrofit.Builder()
                .baseUrl(ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
