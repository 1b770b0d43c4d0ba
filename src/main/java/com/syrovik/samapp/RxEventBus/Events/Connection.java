/*
 * Event object carrying a socket state together with an error, both set once in the constructor.
 */
package com.syrovik.samapp.RxEventBus.Events;

import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SamWebSocket;

public class Connection
{
    public SamWebSocket.SamState state;
    public SamError error;


    public Connection(SamWebSocket.SamState state, SamError error)
    {
        this.state = state;
        this.error = error;
    }



}
