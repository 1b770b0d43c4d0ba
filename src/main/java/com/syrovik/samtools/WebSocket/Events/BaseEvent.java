/*
 * Common base for socket push events: each subclass supplies its message ID and a respondToMessage
 * handler, and bindToOwner and releaseFromOwner add it to or remove it from the owner's events
 * table under that ID.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

public abstract class BaseEvent {
    SocketManager owner;
    SamError error = SamError.none();

    BaseEvent (SocketManager owner) {
        this.owner = owner;
    }

    abstract Integer getID();

    public abstract void respondToMessage(String message);

    public void bindToOwner() {
        if (owner != null)
            owner.events.put(getID(), this);
    }

    public void releaseFromOwner() {
        if (owner != null)
            owner.events.remove(getID());
    }
}
