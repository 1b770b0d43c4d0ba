/*
 * Reads the PPP user name through the get_ppp_user JSON-RPC call and passes it, or null, to the
 * listener. send binds to the owner and, when the owner exists, sends the payload built for this
 * request's id. respondToMessage parses the reply, calls onGetPPPUser with the name and the
 * inherited error field, and afterwards calls releaseFromOwner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPPPUser extends BaseRequest {

    private Listener listener;

    public interface Listener {
        void onGetPPPUser(String pppUser, SamError error);
    }

    public GetPPPUser(int mId, SocketManager manager, Listener listener) {
        super(mId, manager);
        this.listener = listener;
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
        String pppUser = parse(message);
        listener.onGetPPPUser(pppUser, this.error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "get_ppp_user");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Returns the ppp_user string when the result object contains it. Otherwise it returns null
     * after logging which shape was seen: result without the key, an error reply, or neither key.
     * A result that is not an object, or text that is not JSON, ends in the JSONException catch
     * and also gives null.
     */
    private String parse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.has("result")) {
                JSONObject pppUserObj = result.getJSONObject("result");
                if (pppUserObj.has("ppp_user")) {
                    return pppUserObj.getString("ppp_user");
                } else {
                    Logger.Remote.print("Get PPP User Parsing Error - missing ppp_user", Logger.Remote.Event.Error);
                }
            } else if (result.has("error")) {
                JSONObject error = result.getJSONObject("error");
                // Code and message are logged only when both are non-null; an error object missing
                // either gives no log, and parse still returns null.
                if (!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get PPP User Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            }  else {
                Logger.Remote.print("Get PPP User Parsing Error", Logger.Remote.Event.Error);
            }
        } catch (JSONException e) {
            Logger.Remote.print("Get PPP User Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }
}
