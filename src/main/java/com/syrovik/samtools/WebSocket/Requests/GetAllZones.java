/*
 * Asks for query_all_zones and hands the listener the zone names, taken as the keys of the reply's
 * result object. send registers the request in the owner's map under its id and then writes it.
 * respondToMessage parses the reply, notifies the listener, then unregisters the request, which
 * ends the base class's resends.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllZones extends BaseRequest {
    //region Members
    public interface Listener{
        void onGetAllZones(ArrayList<String> zones, SamError error);
    }

    private Listener listener;
    //endregion

    public GetAllZones(int id, SocketManager owner, Listener listener) {
        super(id, owner);
        this.listener = listener;
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        this.bindToOwner();
        if (owner != null){
            owner.send(build(id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        // zones is null when parsing throws, and an empty list after an error reply or when the
        // result key is absent, so the listener has to handle both.
        ArrayList<String> zones = parse(message);
        listener.onGetAllZones(zones, error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("jsonrpc", "2.0");
            sendJson.put("method", "query_all_zones");
            sendJson.put("params", new JSONArray());
            sendJson.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendJson.toString();
    }

    private ArrayList<String> parse(String json) {
        ArrayList<String> zones = new ArrayList<>();

        JSONObject mainJson;

        try {
            mainJson = new JSONObject(json);

            if (mainJson.has("result")) {
                // The reply text is parsed a second time here rather than reusing mainJson; only
                // the keys of the result object are used, never their values.
                JSONObject zonesJson = new JSONObject(json).getJSONObject("result");

                Iterator<String> keys = zonesJson.keys();
                while (keys.hasNext()) {
                    // Example: a result of {"a":{...},"b":{...}} yields ["a","b"], in the order
                    // the keys iterator returns them.
                    zones.add(keys.next());
                }

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Get All Zones Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Get All Zones Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (Exception e) {
            Logger.Remote.print("Get All Zones Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();

            // Any exception, including getJSONObject failing because the result is not an object,
            // returns null instead of the keys gathered so far.
            return null;
        }

        return zones;
    }
}
