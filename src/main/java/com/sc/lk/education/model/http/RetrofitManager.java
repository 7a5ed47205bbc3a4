/*
 * Caches one Retrofit per base URL. Each is built on its first request with RxJava2 call adapters
 * and Gson conversion, and all share one OkHttpClient with a 15 s connect timeout and a 30 s read
 * timeout.
 */
package com.sc.lk.education.model.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** One Retrofit per host, all on one OkHttp client. */
public class RetrofitManager {
    private static final RetrofitManager instance = new RetrofitManager();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    public static RetrofitManager get() {
        return instance;
    }

    /**
     * Synchronized so that the lookup and the insert happen together. Keys are the exact strings,
     * so URLs that differ only in their text get separate instances.
     */
    public synchronized Retrofit with(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            // Retrofit requires the base URL's path to end with a slash, otherwise building fails.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
