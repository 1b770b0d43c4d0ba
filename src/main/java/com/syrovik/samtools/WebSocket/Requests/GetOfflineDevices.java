/*
 * Fetches the offline device list with the list_devices_offline JSON-RPC call and gives the
 * listener each element of the reply's result array as a string. send binds to the owner and sends
 * the payload built for this request's id. respondToMessage parses the reply, passes the list and
 * the inherited error field to onGetAllDevices of the supplied GetAllDevices.Listener, then
 * releases from the owner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOfflineDevices extends BaseRequest {
    private static final String TAG = "GetOfflineDevices";

    private List<String> macs;
    private GetAllDevices.Listener listener;

    public GetOfflineDevices(int mId, SocketManager owner, GetAllDevices.Listener listener) {
        super(mId, owner);
        this.listener = listener;
    }

    public interface Listener {
        void onGetAllDevices(ArrayList<String> macs, SamError error);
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
        ArrayList<String> macs = parse(message);
        listener.onGetAllDevices(macs, this.error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("jsonrpc", "2.0");
            payload.put("method", "list_devices_offline");
            payload.put("params", new JSONArray());
            payload.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * The return value is never null. The list is empty for an error reply, a reply with neither
     * key, or unparsable text. Because the list is created before the try, entries read before a
     * failure stay in it: if reading the third element throws, the first two are still returned.
     */
    private ArrayList<String> parse(String response) {
        ArrayList<String> macs = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(response);
            if (result.has("result")) {
                // If result is present but is not an array, such as null or an object, this throws
                // and the catch returns whatever the list holds.
                JSONArray macArray = result.getJSONArray("result");
                for (int i=0; i<macArray.length(); i++) {
                    macs.add(macArray.getString(i));
                }
            } else if (result.has("error")) {
                JSONObject error = result.getJSONObject("error");
                if (!error.isNull("code") && !error.isNull("message")) {
                    Logger.Remote.print("Get All Devices Error - error code: " + error.getInt("code") +
                            ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
                }
            } else {
                Logger.Remote.print("Get All Devices Parsing Error", Logger.Remote.Event.Error);
            }
        } catch (Exception e) {
            Logger.Remote.print("Get All Devices Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return macs;
    }
}
