/*
 * Sends a change_device JSON-RPC call for one device, identified by its MAC, carrying only the
 * settings the caller has filled in, and tells the listener whether the reply held a result. The
 * caller sets the public fields after construction and before send, because build reads them on
 * every send, retries included. The request stays in the owner's map from send until the reply has
 * been passed to the listener.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDevice extends BaseRequest {
    //region Members
    public interface Listener{
        void onChangeDevice(boolean success, SamError error);
    }

    private static final String TAG = "ChangeDevice";
    private Listener listener;

    /**
     * A null name or zone leaves that key out of the request.
     */
    public String name, zone;
    /**
     * -1 marks a setting as not given and keeps its key out of the params; any other value, 0
     * included, is sent as it stands.
     */
    public int parentalControl=-1,enforceEndpointProtection=-1 ;

    private String mac;
    //endregion

    public ChangeDevice(int id, SocketManager owner, String mac, Listener listener) {
        super(id, owner);
        this.mac = mac;
        this.listener = listener;
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        // Binding happens on each send; a resend puts the same id and object into the map again.
        this.bindToOwner();
        if (owner != null){
            owner.send(build(mac ,id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        // Success is the presence of a "result" key; an "error" object is logged remotely only
        // when both its code and message are non-null.
        boolean success = parse(message);
        listener.onChangeDevice(success, error);
        releaseFromOwner();
    }

    private String build(String mac, int id) {
        JSONObject deviceJson = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // Example: with only name set to "TV", the params become [{"dname":"TV","mac":<mac>}],
            // one object inside an array.
            JSONObject params = new JSONObject();

            if (this.name != null) {
                params.put("dname", name);
            }

            if (this.zone != null) {
                params.put("zone", zone);
            }

            if (this.parentalControl != -1) {
                params.put("pc", parentalControl);
            }

            if (this.enforceEndpointProtection != -1) {
                params.put("is_av_enforced", enforceEndpointProtection);
            }

            params.put("mac", mac);
            jsonArray.put(params);
            deviceJson.put("params", jsonArray);
            deviceJson.put("jsonrpc", "2.0");
            deviceJson.put("method", "change_device");
            deviceJson.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceJson.toString();
    }

    private boolean parse(String json) {
        boolean success = false;

        JSONObject mainJson;

        try {
            mainJson = new JSONObject(json);

            if (mainJson.has("result")) {
                success = true;

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Change Device Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Change Device Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (JSONException e) {
            Logger.Remote.print("Change Device Parsing Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }

        return success;
    }
}
