/*
 * Sends an app_register_begin JSON-RPC 2.0 call with empty params through the owner's socket and
 * tells the listener whether the reply held a result. send registers the request in the owner's
 * map under its id before writing. respondToMessage parses the reply, calls the listener, then
 * removes the request, which also ends the base class's timed resends.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeginRegistration extends BaseRequest {
    //region Members
    public interface Listener{
        void onBeginRegistration(boolean success, SamError error);
    }
    private static final String TAG = "OnRegistrationSMSSent";
    private Listener listener;
    //endregion

    public BeginRegistration(int id, SocketManager owner, Listener listener) {
        super(id, owner);
        this.listener = listener;
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        // Registering before writing lets a reply that comes back at once be routed to this
        // request by its id; with no owner, nothing is registered or sent.
        this.bindToOwner();
        if (owner != null){
            owner.send(build(id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        // Success means only that the reply has a "result" key; an error object, a reply with
        // neither key, or unparsable text all give false. The error handed on is the inherited
        // field, which parse does not set.
        boolean success = parse(message);
        listener.onBeginRegistration(success, error);
        // Removal comes after the callback; the base class resends only while this request is
        // still mapped under its id.
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("jsonrpc", "2.0");
            sendJson.put("method", "app_register_begin");
            sendJson.put("params", new JSONArray());
            sendJson.put("id", id);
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

            if (mainJson.has("result")) {
                success = true;

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Begin Registration Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Begin Registration Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (JSONException e) {
            Logger.Remote.print("Begin Registration Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }



        return success;
    }
}
