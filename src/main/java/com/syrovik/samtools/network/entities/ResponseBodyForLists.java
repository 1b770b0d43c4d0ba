/*
 * Generic paged list response: total count, next and previous page references, and the current
 * page's results of type T.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseBodyForLists<T> {
    @SerializedName("count")
    public int count;
    @SerializedName("next")
    public String next;
    @SerializedName("previous")
    public String previous;
    @SerializedName("results")
    public List<T> results;
}
