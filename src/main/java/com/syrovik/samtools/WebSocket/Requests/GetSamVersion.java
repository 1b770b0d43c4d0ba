/*
 * Fetches the SAM version with the version JSON-RPC call and hands the listener a dotted
 * major.minor.patch string, or null. send builds and sends the payload for this request's id after
 * binding to the owner. respondToMessage parses the reply, calls onGetSamVersion with the string
 * and the inherited error field, then releases from the owner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get SAM version
 */

public class GetSamVersion extends BaseRequest {

    private Listener listener;

    public GetSamVersion(int mId, SocketManager manager, Listener listener) {
        super(mId, manager);
        this.listener = listener;
    }

    public interface Listener {
        void onGetSamVersion(String version, SamError error);
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: "+ this.getClass().getSimpleName());
        bindToOwner();
        if(owner != null) {
            owner.send(build(id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        String version = parse(message);
        listener.onGetSamVersion(version, this.error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "version");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Builds the version only when result is an object with non-null major and minor. Otherwise it
     * returns null after logging an error reply or a missing result. A result that is JSON null
     * passes the has check, makes getJSONObject throw, and ends in the catch.
     */
    private String parse(String response) {
        try {
            String version = null;
            JSONObject result = new JSONObject(response);
            if (result.has("result")) {
                JSONObject msg = result.getJSONObject("result");
                if(!msg.isNull("major") && !msg.isNull("minor")) {
                    // patch is read without a null check, so a result with major and minor but no
                    // patch throws here and parse returns null through the catch. For example,
                    // major 1, minor 4 and patch 2 give "1.4.2".
                    version = String.valueOf(msg.getInt("major")) +
                            "." + String.valueOf(msg.getInt("minor")) +
                            "." + String.valueOf(msg.getInt("patch"));
                }
            } else if (!result.isNull("error")) {
                JSONObject error = result.getJSONObject("error");
                if(!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get Sam Version Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get Sam Version Error missing result", Logger.Remote.Event.Error);
            }
            return version;
        } catch (JSONException e) {
            Logger.Remote.print("Get Sam Version Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }
}
