/*
 * Holds the parameter lists used to fill the title, subtitle and text templates of a notification.
 * Feed builds it from raw JSON, or Gson fills it under the keys title, subtitle and text.
 */
package com.syrovik.samtools.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

class NotificationsParams {
    /**
     * Each list element is an ordered map of string keys to values. Insertion order is kept, so
     * parameters keep the order they were given.
     */
    @SerializedName("title")
    private List<LinkedHashMap<String, String>> titleParams;
    @SerializedName("subtitle")
    private List<LinkedHashMap<String, String>> subtitleParams;
    @SerializedName("text")
    private List<LinkedHashMap<String, String>> textParams;
    
    public List<LinkedHashMap<String, String>> getTextParams() {
        return textParams;
    }
    
    public void setTextParams(List<LinkedHashMap<String, String>> textParams) {
        this.textParams = textParams;
    }
    
    public List<LinkedHashMap<String, String>> getTitleParams() {
        return titleParams;
    }
    
    public void setTitleParams(List<LinkedHashMap<String, String>> titleParams) {
        this.titleParams = titleParams;
    }
    
    public List<LinkedHashMap<String, String>> getSubtitleParams() {
        return subtitleParams;
    }
    
    public void setSubtitleParams(List<LinkedHashMap<String, String>> subtitleParams) {
        this.subtitleParams = subtitleParams;
    }
}
