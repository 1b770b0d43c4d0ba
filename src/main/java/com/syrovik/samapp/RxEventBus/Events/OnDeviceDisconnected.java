/*
 * Event wrapping the Device that disconnected, set through the only constructor.
 */
package com.syrovik.samapp.RxEventBus.Events;

import com.syrovik.samtools.Objects.Device;

public class OnDeviceDisconnected
{
    public Device device;



    public OnDeviceDisconnected(Device device)
    {
        this.device = device;
    }
}
