/*
 * Reads the Wi-Fi passwords and encryption types for both bands through the get_wifi_pwd JSON-RPC
 * call and passes them to the listener as a WifiData.Encryption. send binds to the owner and sends
 * the payload for this request's id. respondToMessage parses the reply, calls onGetWifiPassword
 * with the result and the inherited error field, and then calls releaseFromOwner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.Enums.WifiEncryptionType;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWifiPassword extends BaseRequest {

    private Listener listener;

    public GetWifiPassword(int mId, SocketManager owner, Listener listener) {
        super(mId, owner);
        this.listener = listener;
    }

    public interface Listener {
        void onGetWifiPassword(WifiData.Encryption encryption, SamError error);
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
        WifiData.Encryption encryption = parse(message);
        listener.onGetWifiPassword(encryption, this.error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "get_wifi_pwd");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Fills each band on its own from the 5.0G and 2.4G objects. A band that is absent, or an
     * error reply, leaves its fields unset in the returned Encryption. Because the return sits
     * inside the try, any JSONException discards the whole object: if 5.0G is filled and 2.4G then
     * turns out not to be an object, parse returns null rather than the partial 5 GHz data.
     */
    private WifiData.Encryption parse(String response) {
        try {
            WifiData.Encryption encryption = new WifiData.Encryption();
            JSONObject result = new JSONObject(response);
            if (!result.isNull("result")) {
                JSONObject msg = result.getJSONObject("result");
                if (!msg.isNull("5.0G")) {
                    JSONObject dataObj = msg.getJSONObject("5.0G");
                    // Password and encryption are set only as a pair, so a band missing either key
                    // keeps both of its fields unset.
                    if(!dataObj.isNull("pass") && !dataObj.isNull("encrypt")) {
                        encryption.pwd5G = dataObj.getString("pass");
                        // encrypt is read as an integer and handed to WifiEncryptionType.valueOf.
                        // getInt throws when the value cannot be read as a number, which ends in a
                        // null return.
                        encryption.encryptionType5G = WifiEncryptionType.valueOf(dataObj.getInt("encrypt"));
                    }
                }
                if (!msg.isNull("2.4G")) {
                    JSONObject dataObj = msg.getJSONObject("2.4G");
                    if(!dataObj.isNull("pass") && !dataObj.isNull("encrypt")) {
                        encryption.pwd24G = dataObj.getString("pass");
                        encryption.encryptionType24G = WifiEncryptionType.valueOf(dataObj.getInt("encrypt"));
                    }
                }
            } else if (!result.isNull("error")) {
                JSONObject error = result.getJSONObject("error");
                if(!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get WiFi Password Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get WiFi Password Error missing result", Logger.Remote.Event.Error);
            }

            return encryption;
        } catch (JSONException e) {
            Logger.Remote.print("Get WiFi Password Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }
}
