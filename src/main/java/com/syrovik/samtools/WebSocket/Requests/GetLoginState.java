/*
 * Asks the server for its version through a JSON-RPC 2.0 call and tells the listener only whether
 * the reply carried a result, which counts as a verified login. send builds the payload tagged
 * with this request's id, calls bindToOwner, and hands the text to the owner if there is one.
 * respondToMessage later parses the reply, calls the listener with the flag and the inherited
 * error field, and only then calls releaseFromOwner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginState extends BaseRequest {
    private final static String TAG = "GetLoginState";

    private Listener listener;

    public GetLoginState(int mId, SocketManager owner, Listener listener) {
        super(mId, owner);
        this.listener = listener;
    }

    public interface Listener {
        void onGetLoginState(boolean isVerified, SamError error);
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: "+ this.getClass().getSimpleName());
        bindToOwner();
        // bindToOwner has already run by this point, so a null owner skips only the send itself.
        if(owner != null) {
            owner.send(build(id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        boolean isVerified = parse(message);
        listener.onGetLoginState(isVerified, this.error);
        // This runs after the callback returns, so an exception thrown by the listener skips the
        // release.
        releaseFromOwner();
    }

    /**
     * For id 7 this gives {"jsonrpc":"2.0","method":"version","params":[],"id":7}, though
     * JSONObject does not fix the key order. Under JSON-RPC 2.0 the reply echoes this id.
     */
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
     * Only a top-level result key, whatever its value, gives true. An error reply, a reply with
     * neither key, malformed JSON, or an error entry that is not an object all give false. Code
     * and message are logged only when both are non-null.
     */
    private boolean parse(String response) {
        try {
            // A "result" entry in the response means the request succeeded
            boolean isVerified = false;
            JSONObject result = new JSONObject(response);
            if (result.has("result")) {
                isVerified = true;
            } else if (result.has("error")) {
                JSONObject error = result.getJSONObject("error");
                if(!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get Login State Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get Login State Parsing Error", Logger.Remote.Event.Error);
            }
            return isVerified;
        } catch (Exception e) {
            Logger.Remote.print("Get Login State Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return false;
    }
}
