/*
 * Lazily created singleton that loads a bundled JSON object mapping MAC prefix to vendor name from
 * the class path and answers vendor lookups. A failure while loading is printed and swallowed,
 * keeping only the entries added before it, and unmatched lookups return Unknown.
 */
package com.syrovik.samtools.Misc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ManufList {

    private HashMap<String, String> manufHash;
    private static ManufList manufList;

    private ManufList() {
        manufHash = new HashMap<String, String>();
        try {
            InputStream in = getClass().getClassLoader().getResourceAsStream("res/raw/manuf_json.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            String json = out.toString();

            JSONObject manufJson = new JSONObject(json);
            Iterator<String> iter = manufJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Each value must be a JSON string. Any other type throws ClassCastException and
                // ends the loading loop.
                manufHash.put(key, (String) manufJson.get(key));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static ManufList getInstance() {
        if (manufList == null) {
            manufList = new ManufList();
        }

        return manufList;
    }

    /**
     * Tries the whole address, then its first 8 characters, which are the three-octet prefix with
     * colons: aa:bb:cc:dd:ee:ff checks AA:BB:CC:DD:EE:FF, then AA:BB:CC. An input shorter than 8
     * characters throws StringIndexOutOfBoundsException.
     */
    public String getManufacturerForMac(String macAdd) {
        String uppercaseFull = macAdd.toUpperCase();
        String uppercaseOct = macAdd.substring(0, 8).toUpperCase();

        if (manufHash.containsKey(uppercaseFull)) {
            return manufHash.get(uppercaseFull);
        } else if (manufHash.containsKey(uppercaseOct)) {
            return manufHash.get(uppercaseOct);
        } else {
            return "Unknown";
        }
    }

}
