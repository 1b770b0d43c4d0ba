/*
 * Sets whether one device, identified by its MAC, is tracked, using a set_track_device JSON-RPC
 * call, and tells the listener whether the reply held a result. The tracking state is fixed at
 * construction and converted to its raw value each time the request is built. As in the sibling
 * requests, the request is mapped in the owner by id from send until the listener has been called.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceTrack extends BaseRequest {
    //region Members
    public interface Listener{
        void onChangeDeviceTrack(boolean success, SamError error);
    }

    private String mac;
    private TrackingState state;
    private Listener listener;
    //endregion

    public ChangeDeviceTrack(int id, SocketManager owner, String mac, TrackingState state, Listener listener) {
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
            // A resend through the base class rebuilds the same message, with the same id, mac and
            // state.
            owner.send(build(mac, state, id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        // Success is the presence of a "result" key; the listener gets the inherited error field,
        // which parse leaves unchanged.
        boolean success = parse(message);
        listener.onChangeDeviceTrack(success, error);
        releaseFromOwner();
    }

    private String build(String mac, TrackingState state, int id) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("jsonrpc", "2.0");
            sendJson.put("method", "set_track_device");
            sendJson.put("id", id);

            JSONObject deviceJson = new JSONObject();
            deviceJson.put("mac", mac);
            // is_tracked holds whatever TrackingState.rawValue returns for the state, giving
            // params such as [{"mac":<mac>,"is_tracked":<raw value>}].
            deviceJson.put("is_tracked", TrackingState.rawValue(state));

            JSONArray params = new JSONArray();
            params.put(deviceJson);

            sendJson.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  sendJson.toString();
    }

    private boolean parse(String json) {
        boolean success = false;

        JSONObject mainJson;

        try {
            mainJson = new JSONObject(json);

            // A reply that has both "result" and "error" is treated as success, because "result"
            // is checked first.
            if (mainJson.has("result")) {
                success = true;

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Get WiFi SSID Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Get WiFi SSID Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (JSONException e) {
            Logger.Remote.print("Change Device Track Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }

        return success;
    }
}
