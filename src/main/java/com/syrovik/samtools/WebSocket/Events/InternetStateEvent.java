/*
 * Handles connectivity-check push messages, building a Router from params.is_connected and
 * params.ip_address and handing it to the listener with the inherited error.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.Router;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.RequestType;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetStateEvent extends BaseEvent {
    private Listener listener;

    public InternetStateEvent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return RequestType.SAM_NETWORK_EVENT_CHECK_CONECTIVITY;
    }

    @Override
    public void respondToMessage(String message) {
        Router router = parse(message);
        // router is null when parsing fails, and the listener is called anyway, so it must handle
        // a null router.
        listener.onInternetState(this, router, error);
    }

    private Router parse(String JSONString) {
        try {
            Router router = new Router();
            JSONObject json = new JSONObject(JSONString);
            JSONObject jsonInternet = json.getJSONObject("params");
            // Both keys are required. org.json's getBoolean also accepts the strings "true" and
            // "false", while any other value throws and makes parse return null.
            router.isConnected = jsonInternet.getBoolean("is_connected");
            router.publicIP = jsonInternet.getString("ip_address");
            return router;
        } catch (JSONException e) {
            Logger.Remote.print("Internet State Event Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }

    public interface Listener {
        void onInternetState(InternetStateEvent event, Router router, SamError error);
    }
}
