/*
 * Handles bandwidth-data push messages from the socket. parse reads the params.bandwidth array
 * into BandwidthEntry objects, converting each b_down and b_up string through the shared
 * BandwidthParser singleton. respondToMessage then hands the resulting list to the listener
 * together with the inherited error. Whether entries are normalized or kept as parsed depends on
 * the owner's agent version. The parser's last-update time is stamped on every parse, whether it
 * succeeds or not.
 */
package com.syrovik.samtools.WebSocket.Events;

import android.util.Log;

import com.syrovik.samtools.Misc.BandwidthParser;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.RequestType;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BandwidthDataEvent extends BaseEvent {
    private final static String TAG = "BandwidthDataEvent";

    /**
     * Receives the parsed list; it is called without a null check, so it must be set before
     * messages arrive.
     */
    private Listener listener;

    public BandwidthDataEvent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return RequestType.SAM_NETWORK_EVENT_BANDWIDTH_DATA;
    }

    @Override
    public void respondToMessage(String message) {
        ArrayList<BandwidthEntry> bandwidthEntries = parse(message);
        // parse returns null both for an empty result and for malformed JSON, and in either case
        // the listener is not called at all.
        if (bandwidthEntries != null) {
            listener.onBandwidthDataEvent(this, bandwidthEntries, error);
        }
    }

    private ArrayList<BandwidthEntry> parse(String JSONString) {
        try {
            ArrayList<BandwidthEntry> bandwidthEntries = new ArrayList<>();
            BandwidthParser bandwidthParser = BandwidthParser.getInstance();
            JSONObject json = new JSONObject(JSONString);
            JSONArray wrappedBandwidthEntries = json.getJSONObject("params").getJSONArray("bandwidth");
            for (int i = 0; i < wrappedBandwidthEntries.length(); i++) {
                JSONObject entryJSON = wrappedBandwidthEntries.getJSONObject(i);
                BandwidthEntry bandwidthEntry = new BandwidthEntry();
                bandwidthEntry.mac = entryJSON.getString("mac");
                bandwidthEntry.download = bandwidthParser.bandwidthStringToDoubleConverter(entryJSON.getString("b_down"));
                bandwidthEntry.upload = bandwidthParser.bandwidthStringToDoubleConverter(entryJSON.getString("b_up"));
                // With no owner there is no agent version to check, so no entry is added and parse
                // ends up returning null.
                if (owner != null) {
                    String version = owner.getAgentVersion();
                    // When this check returns false for the agent version, each entry goes through
                    // BandwidthParser.normalize and is skipped if that returns null; otherwise the
                    // converted values are kept unchanged.
                    if (!Utils.isVersionNormalizeBw(version)) {
                        BandwidthEntry normalizedBw = bandwidthParser.normalize(bandwidthEntry);
                        Log.i(TAG, "parse: normalizedBw: " + normalizedBw);
                        if (normalizedBw != null)
                            bandwidthEntries.add(normalizedBw);
                    } else {
                        bandwidthEntries.add(bandwidthEntry);
                    }
                }
            }
            // The timestamp is set here and again in the catch block, so a failed parse still
            // counts as an update.
            bandwidthParser.setLastUpdate(System.currentTimeMillis());
            return bandwidthEntries.size() != 0 ? bandwidthEntries : null;
        } catch (JSONException e) {
            BandwidthParser.getInstance().setLastUpdate(System.currentTimeMillis());
            Logger.Remote.print("Bandwidth Data Event Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }


    public interface Listener {
        void onBandwidthDataEvent(BandwidthDataEvent event, ArrayList<BandwidthEntry> entries, SamError error);
    }
}
