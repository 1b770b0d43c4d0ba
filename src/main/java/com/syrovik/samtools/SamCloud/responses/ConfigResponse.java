package com.syrovik.samtools.SamCloud.responses;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of configs.json: a language and the file_version of its texts.json.
 */
public class ConfigResponse {
    @SerializedName("language")
    private String language;

    @SerializedName("file_version")
    private int version;

    public String getLanguage() {
        return language;
    }

    public int getVersion() {
        return version;
    }
}
