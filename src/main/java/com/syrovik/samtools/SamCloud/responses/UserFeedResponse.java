package com.syrovik.samtools.SamCloud.responses;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.Objects.Feed;

import java.util.List;

/**
 * The "results" object of a feed reply; its own "results" array holds the entries.
 */
public class UserFeedResponse {
    @SerializedName("results")
    private List<Feed> feeds;

    public List<Feed> getFeeds() {
        return feeds;
    }
}
