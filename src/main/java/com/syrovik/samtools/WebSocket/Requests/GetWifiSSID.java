/*
 * Reads the Wi-Fi network names for the 2.4 GHz and 5 GHz bands via the get_ssid JSON-RPC call and
 * hands them to the listener as a WifiData.SSID. send binds to the owner and sends the payload for
 * this request's id. respondToMessage parses the reply, calls onGetWifiSSID with the names and the
 * inherited error field, and then calls releaseFromOwner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWifiSSID extends BaseRequest {
    private static final String TAG = "GetWifiSSID";

    private Listener listener;

    public GetWifiSSID(int mId, SocketManager owner, Listener listener) {
        super(mId, owner);
        this.listener = listener;
    }

    public interface Listener {
        void onGetWifiSSID(WifiData.SSID ssid, SamError error);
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
        WifiData.SSID wifiSSID = parse(message);
        listener.onGetWifiSSID(wifiSSID, this.error);
        releaseFromOwner();
    }

    private String build(int id)
    {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "get_ssid");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Never returns null: the SSID object is created before the try and returned from both paths,
     * so the listener always gets an object whose unset fields mark missing data. For example,
     * {"result":{"ssid_2_4":"home"}} sets only ssid_24g. Because the catch takes any Exception and
     * still returns the same object, fields set before a failure survive.
     */
    private WifiData.SSID parse(String response)
    {
        WifiData.SSID wifiSSID = new WifiData.SSID();
        try {
            JSONObject result = new JSONObject(response);
            // isNull treats a JSON-null result like a missing one, so it falls through to the
            // error check instead of throwing.
            if (!result.isNull("result")) {
                JSONObject msg = result.getJSONObject("result");
                if (!msg.isNull("ssid_2_4")) {
                    wifiSSID.ssid_24g = msg.getString("ssid_2_4");
                }
                if (!msg.isNull("ssid_5")) {
                    wifiSSID.ssid_5g = msg.getString("ssid_5");
                }
            } else if (!result.isNull("error")) {
                JSONObject error = result.getJSONObject("error");
                if(!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get WiFi SSID Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get WiFi SSID Parsing Error", Logger.Remote.Event.Error);
            }
            return wifiSSID;
        } catch (Exception e) {
            Logger.Remote.print("Get WiFi SSID Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return wifiSSID;
    }
}
