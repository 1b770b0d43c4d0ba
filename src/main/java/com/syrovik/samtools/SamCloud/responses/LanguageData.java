/*
 * Gson-mapped record of one language's cloud strings: the list of items, the file version and a
 * placeholder map, filled from the JSON keys named in the annotations.
 */
package com.syrovik.samtools.SamCloud.responses;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.Objects.MultiLanguageItem;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguageData {
    @SerializedName("language")
    private String language;

    @SerializedName("result")
    private ArrayList<MultiLanguageItem> result;

    @SerializedName("file_version")
    private int version;

    @SerializedName("placeHolder")
    private HashMap<String, String> placeHolder;

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public ArrayList<MultiLanguageItem> getResult() {
        return result;
    }

    public void setResult(ArrayList<MultiLanguageItem> result) {
        this.result = result;
    }

    public void setVersion(int value) {
        version = value;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Stores the given map reference itself.
     */
    public void setPlaceHolder(HashMap<String, String> hashMap) { placeHolder = hashMap; }

    public HashMap<String, String> getPlaceHolder() { return placeHolder; }

    @Override
    public String toString() {
        // Every value, numbers included, is wrapped in single quotes, e.g. version = '3'.
        return "LanguageData" + "{" + "language = '" + language + '\'' + ",result = '" + result + '\'' + ",version = '" + version + '\'' + ",placeHolder = '" + placeHolder + '\'' + "}";
    }
}
