/*
 * Lazily creates one shared ParentalControlAPI instance backed by a single OkHttp client. The
 * constructor chains two interceptors, one that rewrites headers and one that logs full bodies.
 * The base URL comes from UrlManager when the singleton is first requested, so later URL changes
 * are not picked up.
 */
package com.syrovik.samtools.network.retrofit;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.syrovik.samtools.UrlManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static RetrofitManager instance;
    private static String TAG = "network_manager";

    private ParentalControlAPI parentalControlService;

    public static RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    private RetrofitManager() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the auth token out of the request log
        loggingInterceptor.redactHeader("Authorization");

        // Copies each request with fixed Content-Type and User-Agent values; `header()` replaces
        // any existing value instead of adding a duplicate.
        Interceptor headerInterceptor = chain -> {
            Request request = chain.request();
            Request r = request.newBuilder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("User-Agent", "Mobile/Android")
                    .method(request.method(), request.body())
                    .build();
            // Any exception from the rest of the chain is logged and rethrown as an IOException.
            // Retrofit delivers that to RetrofitCallback.onFailure, so this composed message
            // becomes the error string the listener receives.
            try {
                return chain.proceed(r);
            } catch (Exception e){
                Log.e(TAG,"NetworkManager:" + r.url() +" "+ r.method(), e);
                throw new IOException("network_manager crash"+" "+
                        "url: " + r.url() + " " +
                        "method: " + r.method()+ " " +
                        "request: "+ r.toString()+ " " +
                        "body: "+ r.body() + " " +
                        "headers: "+ r.headers());
            }
        };

        // Interceptors run in the order they are added, so the logger sees the request after the
        // header rewrite.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        // Uses a default Gson instance, so JSON field names must match the entity field names
        // unless the entities annotate them.
        parentalControlService = new Retrofit.Builder()
                .baseUrl(UrlManager.getInstance().PARENTAL())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .build()
                .create(ParentalControlAPI.class);
    }


    public ParentalControlAPI getParentalControlService() {
        return parentalControlService;
    }
}
