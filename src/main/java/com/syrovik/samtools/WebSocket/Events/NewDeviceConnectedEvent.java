/*
 * Handles new-device push messages by pulling the MAC address out of params.mac and passing it to
 * the listener along with the inherited error.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.RequestType;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDeviceConnectedEvent extends BaseEvent {
    private Listener listener;

    public NewDeviceConnectedEvent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return RequestType.SAM_NETWORK_EVENT_DEVICE_NEW;
    }

    @Override
    public void respondToMessage(String message) {
        // On malformed JSON or a missing field parse returns null, and the listener is still
        // called with that null MAC, so listeners must handle it.
        String deviceMac = parse(message);
        this.listener.onNewDeviceConnectedEvent(this, deviceMac, error);
    }

    private String parse(String JSONString) {
        try {
            JSONObject json = new JSONObject(JSONString);
            JSONObject params = json.getJSONObject("params");
            // getString throws JSONException when mac is absent, and the catch turns that into a
            // null result after logging it remotely.
            return params.getString("mac");
        } catch (JSONException e) {
            Logger.Remote.print("New Device Connected Event Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }

    public interface Listener {
        void onNewDeviceConnectedEvent(NewDeviceConnectedEvent event, String deviceMac, SamError error);
    }
}
