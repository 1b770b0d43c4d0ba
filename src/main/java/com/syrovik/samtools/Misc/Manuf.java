/*
 * Downloads a plain-text vendor prefix list on an AsyncTask worker thread and turns it into a map
 * from MAC prefix to short vendor name. The caller sets a listener and then executes the task;
 * without a listener nothing is fetched. The finished map is handed over from doInBackground, so
 * the callback runs on the worker thread. On an IOException the callback is never called.
 */
package com.syrovik.samtools.Misc;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Manuf extends AsyncTask<Void, Void, Void> {

    ManufInterface listener;

    public interface ManufInterface {
        void onManufHashReceived(HashMap<String, String> manufHash);
    }

    /**
     * Filled line by line, so a prefix that appears twice keeps the later vendor name.
     */
    HashMap<String, String> manufHash;
    String url;

    public Manuf() {
        manufHash = new HashMap<String, String>();
        url = "https://code.wireshark.org/review/gitweb?p=wireshark.git;a=blob_plain;f=manuf;hb=HEAD";
    }

    public void setListener(ManufInterface listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... nothing) {

        if (listener != null) {
            try {
                URL html = new URL(url);
                InputStream in = html.openStream();
                BufferedReader bufferedReader = null;
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                String buffer = null;
                while ((buffer = bufferedReader.readLine()) != null) {
                    String mac = null;
                    String manuf = null;
                    // For example, "AA:BB:CC\tVendor  Vendor Inc" splits on runs of spaces into
                    // the tab-joined prefix and short name, then the remaining vendor words. Lines
                    // with fewer than two tokens are skipped.
                    String[] lineSplit = buffer.split(" +");
                    if (lineSplit.length >= 2) {
                        String oct = lineSplit[0];
                        manuf = lineSplit[1];
                        if (oct != null && manuf != null) {
                            // Tab-separated: prefix first, short vendor name second
                            String[] octSplit = oct.split("\t");
                            mac = octSplit[0];
                            if (mac != null) {
                                // Each dot matches any character, so the six-pair form is tried
                                // before the three-pair one. The first match found becomes the
                                // key, here AA:BB:CC.
                                Pattern p = Pattern.compile("..:..:..:..:..:..|..:..:..");
                                Matcher m = p.matcher(mac);

                                if (m.find()) {
                                    mac = m.group(0);
                                    manufHash.put(mac, octSplit[1]);
                                }
                            }

                        }

                    }


                }

                bufferedReader.close();

                listener.onManufHashReceived(manufHash);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
