/*
 * Adapts Retrofit's two-outcome `Callback` to a simpler listener that receives either the parsed
 * body or a single error string.
 */
package com.syrovik.samtools.network.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback implementation for Retrofit Callback.
 */
public class RetrofitCallback<T> implements Callback<T> {
    private final onResponse<T> listener;

    public interface onResponse<T> {
        void onSuccess(T t);

        void onFailure(String error);
    }

    public RetrofitCallback(onResponse<T> listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only statuses 200–299 count as success; the body may still be null, for example on 204.
        // For a 404, the message starts as "Error code: 404" and is replaced by the server's error
        // body text if it can be read.
        if (response.code() > 199 && response.code() < 300) {
            listener.onSuccess(response.body());
        } else {
            String s = "Error code: " + response.code();
            try {
                s = response.errorBody().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onFailure(s);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures pass only the throwable's message, which may be null.
        listener.onFailure(t.getMessage());
    }
}
