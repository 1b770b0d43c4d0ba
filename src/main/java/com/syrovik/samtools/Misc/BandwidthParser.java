/*
 * Turns cumulative per-MAC traffic counters into per-second rates, and parses size strings that
 * end in K or M. One shared instance keeps the last sample seen for each MAC. normalize compares
 * each new sample with that stored one and divides by the seconds elapsed since the timestamp the
 * caller passes to setLastUpdate; normalize never changes that timestamp itself.
 */
package com.syrovik.samtools.Misc;

import com.syrovik.samtools.Objects.BandwidthEntry;

import java.util.HashMap;

public class BandwidthParser {
    private static final String TAG = "BandwidthParser";
    private static BandwidthParser instance = null;

    /**
     * Holds the most recent sample per MAC; every normalize call overwrites it, whatever the
     * outcome.
     */
    private HashMap<String,BandwidthEntry> bwEntries = new HashMap<>();
    private HashMap<String,Long> bwLastUpdateTimes = new HashMap<>();
    /**
     * Epoch milliseconds; while it stays 0, normalize yields no rates.
     */
    private long lastUpdate = 0;

    private BandwidthParser() {
    }

    public static BandwidthParser getInstance(){
        if (instance == null)
        {
            instance = new BandwidthParser();
        }

        return instance;
    }

    /**
     * Example: previous download 1000, latest 6000, lastUpdate 5000 ms ago, so diff is 5 and
     * download becomes 1000 per second. If less than one whole second has passed, or a counter
     * went down, the result keeps the values new BandwidthEntry() gave it. The latest sample still
     * becomes the new baseline.
     */
    public BandwidthEntry normalize(BandwidthEntry latest){
        BandwidthEntry res = new BandwidthEntry();
        res.mac = latest.mac;

        if (bwEntries.containsKey(latest.mac) && lastUpdate != 0){
            BandwidthEntry last = bwEntries.get(latest.mac);
            if ((latest.download - last.download >= 0) &&
                    (latest.upload - last.upload >= 0)) {
                long currentTime = System.currentTimeMillis();
                long diff = (currentTime - lastUpdate) / 1000;

                if (diff != 0) {
                    res.download = (latest.download - bwEntries.get(latest.mac).download) / diff;
                    res.upload = (latest.upload - bwEntries.get(latest.mac).upload) / diff;
                }
            }
        }
        bwEntries.put(latest.mac, latest);
        return res;
    }

    public void setLastUpdate(long newTimeStamp){
        lastUpdate = newTimeStamp;
    }

    /**
     * Suffixes are decimal: "2.5M" gives 2500000.0 and "300K" gives 300000.0. An empty string
     * throws at charAt before any parsing.
     */
    public Double bandwidthStringToDoubleConverter(String bw){
        StringBuilder str = new StringBuilder (bw);

        if (str.charAt(str.length() - 1) == 'M'){
            return Double.parseDouble(str.deleteCharAt(str.length() - 1).toString()) * 1000000;
        }
        else if (str.charAt(str.length() - 1) == 'K'){
            return Double.parseDouble(str.deleteCharAt(str.length() - 1).toString()) * 1000;
        }
        else {
            return Double.parseDouble(str.toString());
        }
    }
}
