/*
 * Hands out one shared factory. Its create builds a Retrofit proxy for an API interface that
 * returns RxJava2 Observables and parses JSON with Gson. Every proxy shares a single OkHttpClient,
 * so they reuse its connection pool.
 */
package com.zenlero.bcat.http;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit APIs. The system property bcat.server, when set, replaces every base URL.
 */
public class BuildFactory {

    private static final BuildFactory instance = new BuildFactory();

    private final OkHttpClient client = new OkHttpClient();

    public static BuildFactory getInstance() {
        return instance;
    }

    public <T> T create(Class<T> api, String baseUrl) {
        // Read on each call, so setting the property later affects proxies made afterwards but not
        // ones already built.
        String server = System.getProperty("bcat.server");
        return new Retrofit.Builder()
            .baseUrl(server != null && !server.isEmpty() ? server : baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(api);
    }
}
