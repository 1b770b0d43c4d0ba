/*
 * Asks for list_devices and hands the listener the MAC strings taken from the reply's result
 * array. send registers the request in the owner's map under its id and then writes it.
 * respondToMessage parses the reply, passes the list and the inherited error to the listener, then
 * unregisters the request, which ends the base class's resends.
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

public class GetAllDevices extends BaseRequest {
    //region Members
    public interface Listener{
        void onGetAllDevices(ArrayList<String> devices, SamError error);
    }

    private List<String> macs;
    private Listener listener;
    private static final String TAG = "GetAllDevices";
    //endregion

    public GetAllDevices(int id, SocketManager owner, Listener listener) {
        super(id, owner);
        this.listener = listener;
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        this.bindToOwner();
        if (owner != null){
            owner.send(build(id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        // devices is never null: an error reply, a reply with no result, or a parse failure all
        // give an empty list, so an empty list alone does not tell the listener whether the call
        // failed.
        ArrayList<String> devices = parse(message);
        listener.onGetAllDevices(devices, error);
        releaseFromOwner();
    }
    private String build(int id) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("jsonrpc", "2.0");
            sendJson.put("method", "list_devices");
            sendJson.put("params", new JSONArray());
            sendJson.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendJson.toString();
    }

    private ArrayList<String> parse(String json) {
        ArrayList<String> devices = new ArrayList<>();

        JSONObject mainJson;
        try {
            mainJson = new JSONObject(json);

            if (mainJson.has("result")) {
                JSONArray resultsJson = mainJson.getJSONArray("result");

                // Elements are read in array order; if one can't be read as a string, the catch
                // returns the entries gathered so far, so a failure at index 2 yields the first
                // two MACs.
                for (int i = 0; i < resultsJson.length(); i++) {
                    String mac = resultsJson.getString(i);
                    devices.add(mac);
                }

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Get All Devices Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Get All Devices Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (Exception e) {
            // Exception is caught here, not just JSONException, so a result that is not an array
            // also ends with the partial, possibly empty, list.
            Logger.Remote.print("Get All Devices Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }

        return devices;
    }
}
