/*
 * Builds a Retrofit client for the payment gateway host, using Gson for bodies and OkHttp with
 * 45-second read and connect timeouts.
 */
package com.garteno.enc.service;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class APIClient {

    private static Retrofit retrofit = null;

    /**
     * Each call builds a new OkHttpClient and Retrofit and overwrites the static field, so callers
     * should keep the returned instance rather than call this repeatedly.
     */
    public static Retrofit getClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        httpClient.readTimeout(45L, TimeUnit.SECONDS);
        httpClient.connectTimeout(45L, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();

        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.pg.gateway.example")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        return retrofit;
    }
}
