/*
 * Event wrapping the Device that connected, set through the only constructor.
 */
package com.syrovik.samapp.RxEventBus.Events;

import com.syrovik.samtools.Objects.Device;

public class OnDeviceConnected
{
    public Device device;


    public OnDeviceConnected(Device device)
    {
        this.device = device;
    }
}
