/*
 * Handles proxy report messages registered under ID 999. It reads sam_connected from the result
 * object rather than params and passes the flag to the listener with the inherited error.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyReportEvent extends BaseEvent {
    private Listener listener;

    public ProxyReportEvent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return 999;
    }

    @Override
    public void respondToMessage(String message) {
        // A parse failure also yields false, which the listener cannot tell apart from a report
        // that says not connected.
        boolean samConnected = parse(message);
        listener.onProxyReportEvent(this, samConnected, error);
    }

    private boolean parse(String JSONString) {
        try {
            JSONObject json = new JSONObject(JSONString);
            JSONObject jsonResult = json.getJSONObject("result");
            return jsonResult.getBoolean("sam_connected");
        } catch (JSONException e) {
            Logger.Remote.print("Proxy Report Event Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return false;
    }

    public interface Listener {
        void onProxyReportEvent(ProxyReportEvent event, boolean samConnected, SamError error);
    }
}
