// Stand-in for Mixpanel's MixpanelAPI: logs each call to android.util.Log; contacts nothing. The
// distinct id starts as a random UUID and follows identify.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final String TAG = "Mixpanel";
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    /**
     * Made anew in each process and never saved; Mixpanel keeps the distinct id across app
     * launches.
     */
    private String distinctId = UUID.randomUUID().toString();

    public interface People {
        void set(String property, Object value);

        void increment(String property, double value);
    }

    private final People people = new People() {
        @Override
        public void set(String property, Object value) {
            Log.i(TAG, "people set " + property + "=" + value);
        }

        @Override
        public void increment(String property, double value) {
            Log.i(TAG, "people increment " + property + " by " + value);
        }
    };

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    public void trackMap(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public void timeEvent(String eventName) {
        Log.i(TAG, "timeEvent " + eventName);
    }

    /**
     * Only logged: later trackMap calls carry none of these properties, while Mixpanel adds them
     * to every event.
     */
    public void registerSuperPropertiesMap(Map<String, Object> superProperties) {
        Log.i(TAG, "registerSuperProperties " + superProperties);
    }

    public void alias(String alias, String original) {
        Log.i(TAG, "alias " + alias + " -> " + original);
    }

    public void identify(String distinctId) {
        Log.i(TAG, "identify " + distinctId);
        this.distinctId = distinctId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public People getPeople() {
        return people;
    }
}
