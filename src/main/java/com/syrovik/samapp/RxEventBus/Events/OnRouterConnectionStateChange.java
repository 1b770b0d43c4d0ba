/*
 * Event carrying a single flag for whether the router connection is up.
 */
package com.syrovik.samapp.RxEventBus.Events;

public class OnRouterConnectionStateChange
{
    public boolean isConnected;


    public OnRouterConnectionStateChange(boolean isConnected)
    {
        this.isConnected = isConnected;
    }
}
