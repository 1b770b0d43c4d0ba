package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for single-item replies. T is the type of result.
 */
public class ResponseBodyForSingle<T> {
    @SerializedName("result")
    public T result;
}
