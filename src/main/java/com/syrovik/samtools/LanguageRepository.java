/*
 * Keeps the current multi-language texts in memory and refreshes them from the cloud. init fetches
 * the language config list, picks the entry for the requested language, and downloads that
 * language's texts only when the stored copy is missing or differs in language or version. Any
 * failure for a language other than "en" restarts the whole flow with "en". The lookup methods
 * read whatever data init or initLocalForJsonTest last stored, so one of those has to run first.
 */
package com.syrovik.samtools;

import android.content.Context;
import android.util.Log;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.syrovik.samtools.Objects.MultiLanguageItem;
import com.syrovik.samtools.SamCloud.LanguageManager;
import com.syrovik.samtools.SamCloud.responses.ConfigResponse;
import com.syrovik.samtools.SamCloud.responses.LanguageData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanguageRepository {

    /**
     * The Listener
     * @param <Data> Object that will return the data
     */
    public interface Listener<Data> {
        void onSuccess(Data result);
        void onFailure(String error);
    }

    private static LanguageRepository instance;
    private final String TAG = LanguageRepository.class.getSimpleName();
    /**
     * Texts served by getEvents and getPlaceholdersMap. init sets this to the database copy first
     * and replaces it only when a download succeeds.
     */
    private LanguageData languageData;

    public LanguageRepository() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static LanguageRepository getInstance() {
        if (instance == null) {
            synchronized (LanguageRepository.class) {
                if (instance == null) {
                    instance = new LanguageRepository();
                }
            }
        }
        return instance;
    }

    public void init(LanguageData databaseData, String language, Listener<LanguageData> listener) {
        init(databaseData, language, listener, false);
    }

    /**
     * With forceUpdate true the texts are downloaded even when the stored copy matches the server
     * version. The listener receives the new data after a download, or null when the stored copy
     * is current; in that case languageData keeps databaseData.
     */
    public void init(LanguageData databaseData, String language, Listener<LanguageData> listener, boolean forceUpdate) {
        languageData = databaseData;
        getVersionFromCloudByLang(language, new Listener<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse result) {
                if (checkIfDownloadNeeded(result) || forceUpdate) {
                    getLangFromServer(language, new Listener<LanguageData>() {
                        @Override
                        public void onSuccess(LanguageData result) {
                            languageData = result;
                            listener.onSuccess(languageData);
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.d(TAG, "onFailure() called with: msg = [" + error + "]");
                            // If a download for "de" fails, init restarts with "en", which resets
                            // languageData to databaseData again. The equalsIgnoreCase check ends
                            // the recursion, so a failing "en" is reported as "language not
                            // found".
                            if (!language.equalsIgnoreCase("en")) {
                                init(databaseData, "en", listener, forceUpdate);
                            } else {
                                listener.onFailure("language not found");
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "language file in db is exist and up to date");
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String error) {
                // The same fallback applies when the config list can't be fetched or has no entry
                // for the language. For "en", the original error is passed on.
                if (!language.equalsIgnoreCase("en")) {
                    init(databaseData, "en", listener, forceUpdate);
                } else {
                    listener.onFailure(error);
                }
            }
        });
    }

    private void getLangFromServer(String language, Listener<LanguageData> listener) {
        // sending request for language file to server
        LanguageManager.getLanguage(new Listener<LanguageData>() {
            @Override
            public void onSuccess(LanguageData result) {
                Log.d(TAG, "language file downloaded");
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "language file not downloaded (onFailure)");
                listener.onFailure(error);
            }
        }, language);
    }

    /**
     * Matching uses case-sensitive equals, unlike the "en" check in init. If several configs carry
     * the same language, onSuccess runs once for each; if none matches, onFailure runs once.
     */
    private void getVersionFromCloudByLang(String userLanguage, Listener<ConfigResponse> listener) {
        LanguageManager.getLanguageConfig(new Listener<List<ConfigResponse>>() {
            @Override
            public void onSuccess(List<ConfigResponse> result) {
                boolean found = false;
                for (ConfigResponse config : result) {
                    if (config.getLanguage().equals(userLanguage)) {
                        found = true;
                        listener.onSuccess(config);
                    }
                }
                if (!found) {
                    listener.onFailure("language not found");
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Example: a server config ("de", 3) against stored ("de", 3) gives false. Stored version 2,
     * or stored language "fr", gives true. With no stored data, a download is always needed.
     */
    private boolean checkIfDownloadNeeded(ConfigResponse serverLanguageConfig) {
        if (languageData != null) {
            boolean langExistInDevice;
            boolean versionExistInDevice;

            langExistInDevice = serverLanguageConfig.getLanguage().equals(languageData.getLanguage());
            versionExistInDevice = serverLanguageConfig.getVersion() == languageData.getVersion();
            return !langExistInDevice || !versionExistInDevice;
        }
        return true;
    }

    /**
     * get all events
     * @return all events
     */
    public ArrayList<MultiLanguageItem> getEvents() {
       // Requires languageData to have been set by init or initLocalForJsonTest, since it is used
       // without a null check.
       return languageData.getResult();
    }

    /**
     * get specific event filtered by event type
     * @param eventType event type that comes from server
     * @return event
     */
    public MultiLanguageItem getEventType(String eventType) {
        // Returns the first item in list order whose event type matches, or null.
        for (MultiLanguageItem i: getEvents()) {
            if (i.getEventType().equals(eventType)) {
                return i;
            }
        }
        return null;
    }

    /**
     * An item with version "0" matches any requested version. Example: with items ("X", "0") then
     * ("X", "5") and version "5", the "0" item is returned because the first match in list order
     * wins.
     */
    public MultiLanguageItem getEventType(String eventType, String version) {
        for (MultiLanguageItem i: getEvents()) {
            if (i.getEventType().equals(eventType)
                    && (i.getVersion().equals("0") || i.getVersion().equals(version))
            ) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty map when no texts are loaded.
     */
    public HashMap<String, String> getPlaceholdersMap() {
        if (this.languageData != null) {
            return languageData.getPlaceHolder();
        }
        return null;
    }


    /**
     * Loads the bundled en.json synchronously and reports it at once, with no config fetch or
     * version check.
     */
    public void initLocalForJsonTest(Context context, Listener<LanguageData> listener) {
        this.languageData = getLocalJson(context);
        listener.onSuccess(languageData);
    }

    private LanguageData getLocalJson(Context context) {
        String json = null;
        try {
            // On IOException the stack trace is printed and json is still null when handed to
            // Gson.
            InputStream is = context.getAssets().open("en.json");
            json = CharStreams.toString(new InputStreamReader(is));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        final Gson gson = new Gson();
        return gson.fromJson(json, LanguageData.class);
    }
}
