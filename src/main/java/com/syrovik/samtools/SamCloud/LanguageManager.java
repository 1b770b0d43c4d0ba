/*
 * Both public calls build a Retrofit call from one shared LanguageService and pass it to enqueue.
 * Enqueue runs the call asynchronously and turns the outcome into one onSuccess or one onFailure
 * on the listener.
 */
package com.syrovik.samtools.SamCloud;

import com.syrovik.samtools.LanguageRepository;
import com.syrovik.samtools.LanguageService;
import com.syrovik.samtools.SamCloud.responses.ConfigResponse;
import com.syrovik.samtools.SamCloud.responses.LanguageData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches the language configs and texts from LanguageService.BASE_URL. Results come back on the
 * main thread; an HTTP error or an empty body is reported through onFailure.
 */
public class LanguageManager {

    /**
     * Built on first use by getService and reused for every later request.
     */
    private static LanguageService service;

    /**
     * Synchronized so that two threads making their first request at the same time cannot both see
     * null and build two services.
     */
    private static synchronized LanguageService getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(LanguageService.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(LanguageService.class);
        }
        return service;
    }

    public static void getLanguage(LanguageRepository.Listener<LanguageData> listener, String lang) {
        enqueue(getService().getLanguage(lang), listener);
    }

    public static void getLanguageConfig(LanguageRepository.Listener<List<ConfigResponse>> listener) {
        enqueue(getService().getLanguageConfig(), listener);
    }

    private static <T> void enqueue(Call<T> call, LanguageRepository.Listener<T> listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A 2xx status with an empty body is also treated as a failure, so onSuccess never
                // receives null.
                if (response.isSuccessful() && response.body() != null) {
                    listener.onSuccess(response.body());
                } else {
                    // For example, a 404 reply gives "language request failed: 404".
                    listener.onFailure("language request failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // String.valueOf turns a null exception message into the text "null", so onFailure
                // never receives a null string.
                listener.onFailure(String.valueOf(t.getMessage()));
            }
        });
    }
}
