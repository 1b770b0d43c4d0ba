/*
 * Reads the current Wi-Fi channels for the 2.4 GHz and 5 GHz bands through the get_wifi_channel
 * JSON-RPC call and passes them to the listener as a WifiData.Channel. send binds to the owner and
 * sends the payload built for this request's id. respondToMessage parses the reply, calls
 * onGetWifiChannel with the channel object and the inherited error field, then calls
 * releaseFromOwner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_24_GHz;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_5_GHz;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWifiChannel extends BaseRequest {
    private Listener listener;

    public GetWifiChannel(int mId, SocketManager owner, Listener listener) {
        super(mId, owner);
        this.listener = listener;
    }

    public interface Listener {
        void onGetWifiChannel(WifiData.Channel channel, SamError error);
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
        WifiData.Channel channel = parse(message);
        listener.onGetWifiChannel(channel, this.error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "get_wifi_channel");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Every reply that parses yields a Channel. A band is left unset when its key is missing or
     * null, and both are left unset for an error reply or one with neither key. null is returned
     * only after a JSONException, such as for text that is not JSON or a result that is not an
     * object.
     */
    private WifiData.Channel parse(String response) {
        try {
            WifiData.Channel channel = new WifiData.Channel();
            JSONObject result = new JSONObject(response);
            if (!result.isNull("result")) {
                JSONObject msg = result.getJSONObject("result");
                if(!msg.isNull("channel_2_4")) {
                    // The 2.4 GHz value is read as a string, and "0" maps to Auto: "0" gives Auto,
                    // while "6" is passed to valueOfRaw. The string is fetched twice, once for the
                    // comparison and once for the lookup.
                    channel.channel_24 = msg.getString("channel_2_4").equals("0") ?
                        WifiChannelType_24_GHz.Auto :
                        WifiChannelType_24_GHz.valueOfRaw(msg.getString("channel_2_4"));
                }
                if(!msg.isNull("channel_5")) {
                    // The 5 GHz value has no "0" check and always goes through valueOfRaw.
                    channel.channel_5 = WifiChannelType_5_GHz.valueOfRaw(msg.getString("channel_5"));
                }

            } else if (!result.isNull("error")) {
                JSONObject error = result.getJSONObject("error");
                if(!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get WiFi Channel Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get WiFi Channel Error missing result", Logger.Remote.Event.Error);
            }
            return channel;
        } catch (JSONException e) {
            Logger.Remote.print("Get WiFi Channel Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }
}
