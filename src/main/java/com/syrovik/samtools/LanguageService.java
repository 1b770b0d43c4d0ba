/*
 * Retrofit endpoints for the multi-language texts: the config list, one language's texts and a
 * combined text list. All are relative to the language host that UrlManager supplies when this
 * interface loads.
 */
package com.syrovik.samtools;

import com.syrovik.samtools.SamCloud.responses.ConfigResponse;
import com.syrovik.samtools.SamCloud.responses.LanguageData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface LanguageService {
    String BASE_URL = UrlManager.getInstance().LANGUAGE();
    String CONFIGS_JSON = "/multilang/android/configs.json";
    String TEXTS_JSON = "/multilang/android/texts.json";
    String LANGUAGE = "language";
    String MULTILANG_ANDROID = "/multilang/android/";
    /**
     * Expands to "/multilang/android/{language}/texts.json", so "de" requests
     * /multilang/android/de/texts.json.
     */
    String SPECIFIC_LANGUAGE = MULTILANG_ANDROID + "{" + LANGUAGE + "}" + "/texts.json";

    @GET(SPECIFIC_LANGUAGE)
    Call<LanguageData> getLanguage(@Path(LANGUAGE) String language);

    @GET(CONFIGS_JSON)
    Call<List<ConfigResponse>> getLanguageConfig();

    @GET(TEXTS_JSON)
    Call<List<LanguageData>> getLanguageList();
}
