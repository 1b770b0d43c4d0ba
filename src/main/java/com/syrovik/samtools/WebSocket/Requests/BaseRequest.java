package com.syrovik.samtools.WebSocket.Requests;

import android.os.Handler;

import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

/**
 * Base of one JSON-RPC request. The id keys it in owner.requests so a reply can be routed back to
 * respondToMessage.
 */
public abstract class BaseRequest {
    int id;
    int timeout = 10000;
    boolean shouldRetry;
    SamError error = SamError.none();
    SocketManager owner;

    interface TimeoutListener {
        void timeout();
    }

    BaseRequest(int id, SocketManager owner){
        this.id = id;
        this.owner = owner;
    }

    //Message is sent
    public abstract void send();

    //Message is received
    public abstract void respondToMessage(String message);
    void timeout(TimeoutListener listener){
    }

    void bindToOwner(){
        if (owner != null) {
            owner.requests.put(id, this);
        }
    }

    void releaseFromOwner(){
        if (owner != null) {
            owner.requests.remove(Integer.valueOf(id));
        }
    }

    /**
     * Sends now, then again after each timeout in ms while retries remain and no reply has released
     * the request. For example, retry=2 with no reply sends at 0, timeout and 2*timeout.
     * new Handler() needs a Looper on the calling thread.
     */
    public void send(final int retry, final int timeout) {
        this.shouldRetry = retry > 0;
        send();

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (shouldRetry && owner != null && owner.requests.get(id) == BaseRequest.this) {
                    send(retry - 1, timeout);
                }
            }
        }, timeout);
    }


}
