/*
 * Turns the policy for one device on or off: the state given at construction picks the JSON-RPC
 * method, and the device's MAC goes into a flat params array. send registers the request in the
 * owner's map under its id and then writes it. respondToMessage parses the reply, passes the
 * success flag and the inherited error to the listener, then unregisters, which stops further
 * timed resends.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDevicePolicy extends BaseRequest {
    //region Members
    public interface Listener{
        void onChangeDevicePolicy(boolean success, SamError error);
    }

    private static final String TAG = "ChangeDevicePolicy";
    private Listener listener;

    private String mac;
    private ProtectionState state;
    //endregion

    public ChangeDevicePolicy(int id, SocketManager owner, String mac, ProtectionState state, Listener listener) {
        super(id, owner);
        this.mac = mac;
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        this.bindToOwner();
        if (owner != null){
            // The single MAC is wrapped in an array because build takes several, so here the
            // params always hold exactly one string.
            owner.send(build(new String[]{mac}, state, id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        boolean success = parse(message);
        listener.onChangeDevicePolicy(success, error);
        releaseFromOwner();
    }

    private String build(String[] macs, ProtectionState state, int id) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("jsonrpc", "2.0");
            // Only ProtectionState.Enabled sends update_policy; every other value, null included,
            // sends disable_policy.
            sendJson.put("method", (state == ProtectionState.Enabled ? "update_policy" : "disable_policy"));

            sendJson.put("id", id);

            JSONArray params = new JSONArray();
            for (String mac : macs) {
                params.put(mac);
            }

            sendJson.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendJson.toString();
    }

    private boolean parse(String json) {
        boolean success = false;

        JSONObject mainJson;

        try {
            mainJson = new JSONObject(json);

            // Any reply with a "result" key counts as success, whatever that key holds.
            if (mainJson.has("result")) {
                success = true;

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Change Device Policy Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Change Device Policy Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (JSONException e) {
            // Reply text that is not a JSON object, or an error object without a readable code,
            // lands here and leaves success false.
            Logger.Remote.print("Change Device Policy Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }

        return success;
    }
}
