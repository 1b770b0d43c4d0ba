/*
 * Connects a SocketWrapper and passes its open, close and error callbacks on to one Listener. It
 * also routes each incoming JSON message to a registered request or event handler. The url,
 * gateway flag and certificate are only stored by their setters and read when connect() runs, so
 * they must be set first. Replies with an "id" go to the requests table, "notify" messages go to
 * the events table by params.event, and "metadata" messages go to the event stored under key 999.
 */
package com.syrovik.samtools.WebSocket;

import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.Events.BaseEvent;
import com.syrovik.samtools.WebSocket.Requests.BaseRequest;

import java.security.cert.Certificate;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager implements SocketWrapper.Listener {

    private static final String TAG = "SocketManager";

    private SocketWrapper socket = new SocketWrapper();
    /**
     * Hashtable methods are synchronized, so a handler can be added from one thread while
     * onMessage looks up another.
     */
    public Hashtable<Integer, BaseRequest> requests = new Hashtable<Integer, BaseRequest>();
    public Hashtable<Integer, BaseEvent> events = new Hashtable<Integer, BaseEvent>();

    private String url;
    private String agentVerion;
    private boolean isGateway;
    private Listener listener;
    private Certificate cert;
    public Certificate currentCert;

    SocketManager() {
        // Makes the overrides below receive the wrapper's callbacks.
        this.socket.setListener(this);
    }

    interface Listener {
        void onOpen(Certificate cert);
        void onClose(boolean clean);
        void onError(SamError error);
    }

    public boolean isGateway() { return isGateway; }

    public void setURL(String url, boolean isGateway) {
        this.url = url;
        this.isGateway = isGateway;
    }

    public void setCertificate(Certificate cert) {
        this.cert = cert;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void connect() {
        this.socket.connect(this.url, this.cert, this.isGateway);
    }

    public void disconnect() {
        this.socket.disconnect();
    }

    public void send(String message) {
        this.socket.sendMessage(message);
    }

    public String getAgentVersion() {
        return agentVerion;
    }

    public void setAgentVersion(String version) {
        this.agentVerion = version;
    }

    @Override
    public void onOpen(Certificate cert) {
        // Kept so that the certificate of the open connection can be read later.
        this.currentCert = cert;
        if (this.listener != null) {
            this.listener.onOpen(cert);
        }
    }

    @Override
    public void onClose(boolean clean) {
        if (this.listener != null) {
            this.listener.onClose(clean);
        }
    }

    @Override
    public void onError(SamError error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // Order matters: a message with a non-null "id" is treated as a reply even if its
            // method is "notify"; isNull is also true for a missing key.
            if (!json.isNull("method") && json.getString("method").equals("metadata")) {
                Integer eventId = 999;
                BaseEvent event = events.get(eventId);

                if (event != null) {
                    event.respondToMessage(message);
                }
            } else if (!json.isNull("id")) {
                Integer requestId = json.getInt("id");
                // A reply whose id has no registered request is dropped.
                BaseRequest request = requests.get(requestId);
                if (request != null) {
                    request.respondToMessage(message);
                }
            } else if (!json.isNull("method") && json.getString("method").equals("notify")){
                JSONObject params = json.getJSONObject("params");
                Integer eventId = params.getInt("event");
                if (events.get(eventId) != null){
                    events.get(eventId).respondToMessage(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
