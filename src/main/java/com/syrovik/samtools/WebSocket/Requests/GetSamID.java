/*
 * Obtains the SAM id by sending a list_devices JSON-RPC call and reading the id from the error
 * part of the reply rather than from a result. send builds the payload for this request's id,
 * binds to the owner and sends it. respondToMessage parses the reply, calls onGetSamID with the id
 * or null and the inherited error field, then calls releaseFromOwner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSamID extends BaseRequest {
    private static final String TAG = "GetSamID";

    private Listener listener;

    public GetSamID(int mId, SocketManager owner, Listener listener) {
        super(mId, owner);
        this.listener = listener;
    }

    public interface Listener {
        void onGetSamID(String samId, SamError error);
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        bindToOwner();
        if(owner != null) {
            owner.send(build(id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        String samId = parse(message);
        listener.onGetSamID(samId, this.error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "list_devices");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Returns error.data.samid, for example "abc" for
     * {"error":{"code":1,"message":"m","data":{"samid":"abc"}}}, and null otherwise. isNull is
     * true for a missing key as well as a JSON null, so a reply with no error, or a null error, is
     * logged as a failure. A missing data gives a parsing-error log, and data without samid logs
     * code and message when both are present.
     */
    private String parse(String response) {
        String samID = null;
        try {
            JSONObject result = new JSONObject(response);
            if (!result.isNull("error")) {
                JSONObject error = result.getJSONObject("error");
                if(!error.isNull("data")) {
                    // This throws when error or data is not an object, and the catch leaves samID
                    // null.
                    JSONObject data = error.getJSONObject("data");
                    if(!data.isNull("samid")) {
                        samID = data.getString("samid");
                    } else if(!error.isNull("code") && !error.isNull("message")) {
                        Logger.Remote.print("Get Sam ID Error - error code: " + error.getInt("code") +
                                ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                    }
                } else {
                    Logger.Remote.print("Get Sam ID Parsing Error", Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get Sam ID Error - result of list_devices didn't produce error", Logger.Remote.Event.Error);
            }
        } catch (JSONException e) {
            Logger.Remote.print("Get Sam ID Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return samID;
    }
}
