package com.syrovik.samtools.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedUtils {

    /**
     * Turns a feed_params array into one map per "%s", in order. An object element such as
     * {"device_name":"Tablet"} is copied as is, and a JSON null value ({"company":null}) stays null,
     * which later means "take the text from the language file's placeHolder map under this key".
     * A bare string element names such a placeholder when placeHolders holds it, and is literal
     * text otherwise. A null array gives an empty list.
     */
    public static List<LinkedHashMap<String, String>> parseJsonArrayToListWithPlaceHolders(JSONArray array, HashMap<String, String> placeHolders) {
        List<LinkedHashMap<String, String>> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            LinkedHashMap<String, String> param = new LinkedHashMap<>();
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    param.put(key, o.isNull(key) ? null : o.optString(key));
                }
            } else {
                String s = array.optString(i);
                param.put(s, placeHolders.containsKey(s) ? null : s);
            }
            list.add(param);
        }
        return list;
    }
}
