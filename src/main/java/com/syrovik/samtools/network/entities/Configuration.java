/*
 * Gson model of a configuration response holding category settings, a blocked-application list
 * with untyped entries, and a description.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Configuration {
    /**
     * Expose only matters when Gson is built to require it; then description, which lacks it,
     * would be skipped.
     */
    @Expose
    @SerializedName("category_list")
    private List<Category> categoryList = null;
    @Expose
    @SerializedName("blocked_application_list")
    private List<Object> blockedApplicationList = null;
    String description;

    public String getDescription() {
        return description;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public List<Object> getBlockedApplicationList() {
        return blockedApplicationList;
    }

    /**
     * Stores the caller's list reference as given, including null.
     */
    public void setBlockedApplicationList(List<Object> blackApplicationList) {
        this.blockedApplicationList = blackApplicationList;
    }
}
