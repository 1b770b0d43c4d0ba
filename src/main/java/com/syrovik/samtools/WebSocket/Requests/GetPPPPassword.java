/*
 * Reads the PPP password from the server with the get_ppp_pass JSON-RPC call and passes it, or
 * null, to the listener. send builds the payload for this request's id, binds to the owner and
 * sends it when the owner is non-null. respondToMessage parses the reply, invokes onGetPPPPassword
 * with the password and the inherited error field, and then calls releaseFromOwner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPPPPassword extends BaseRequest {
    private static final String TAG = "GetPPPPassword";

    private Listener listener;

    public interface Listener {
        void onGetPPPPassword(String password, SamError error);
    }

    public GetPPPPassword(int mId, SocketManager owner, Listener listener) {
        super(mId, owner);
        this.listener = listener;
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
        String password = parse(message);
        listener.onGetPPPPassword(password, this.error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "get_ppp_pass");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Returns the ppp_pass string from the result object and null in every other case: a result
     * without ppp_pass, an error reply, a reply with neither key, or a JSONException. For example,
     * {"result":{"ppp_pass":"x"}} gives "x", while {"result":{}} logs the missing key and gives
     * null. Only JSONException is caught, so any other exception leaves respondToMessage before
     * the listener runs.
     */
    private String parse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            if(result.has("result")) {
                // If result is not an object this throws, and the catch turns that into a null
                // return.
                JSONObject pppPassObj = result.getJSONObject("result");
                if(pppPassObj.has("ppp_pass")) {
                    return pppPassObj.getString("ppp_pass");
                } else {
                    Logger.Remote.print("Get PPP Password Parsing Error - missing ppp_pass", Logger.Remote.Event.Error);
                }
            } else if(result.has("error")) {
                JSONObject error = result.getJSONObject("error");
                if(!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get PPP Password Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get PPP Password Parsing Error", Logger.Remote.Event.Error);
            }
        } catch (JSONException e) {
            Logger.Remote.print("Get PPP Password Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }
}
