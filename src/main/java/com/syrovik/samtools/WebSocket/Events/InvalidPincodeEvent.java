/*
 * Reacts to invalid-pincode push messages by notifying the listener with this event and the
 * inherited error; no data from the message is passed on.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.RequestType;
import com.syrovik.samtools.WebSocket.SocketManager;

public class InvalidPincodeEvent extends BaseEvent {
    private Listener listener;

    public InvalidPincodeEvent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return RequestType.SAM_NETWORK_EVENT_INVALID_PINCODE;
    }

    @Override
    public void respondToMessage(String message) {
        parse(message);
        // The listener is notified on every message with this ID, whatever its content.
        listener.onInvalidPincode(this, error);
    }

    private void parse(String JSONString) {

    }

    public interface Listener {
        void onInvalidPincode(InvalidPincodeEvent event, SamError error);
    }
}
