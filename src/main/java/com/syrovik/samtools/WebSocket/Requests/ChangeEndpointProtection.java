/*
 * Sends an endpoint_protection JSON-RPC call whose only param is the device's MAC, and tells the
 * listener whether the reply held a non-null result. send registers the request in the owner's map
 * before writing. respondToMessage parses, notifies the listener, then unregisters, which stops
 * the base class's timed resends.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEndpointProtection extends BaseRequest {
    //region Members
    public interface Listener{
        void onChangeDevicePolicy(boolean success, SamError error);
    }

    private String mac;
    private ProtectionState state;
    private Listener listener;
    //endregion

    public ChangeEndpointProtection(int id, SocketManager owner, String mac, ProtectionState state, Listener listener) {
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
            sendJson.put("method", "endpoint_protection");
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
            // isNull is true both for a missing key and for JSON null, so either counts as failure
            // here; an error reply is neither read nor logged.
            success = !mainJson.isNull("result");

        } catch (JSONException e) {
            // Unparsable reply text leaves success false and is only printed, not logged remotely.
            e.printStackTrace();
        }

        return success;
    }
}
