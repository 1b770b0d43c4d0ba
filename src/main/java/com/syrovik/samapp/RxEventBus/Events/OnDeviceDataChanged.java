/*
 * Event carrying the changed device and an error, both passed to the constructor.
 */
package com.syrovik.samapp.RxEventBus.Events;

import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.SamError;

public class OnDeviceDataChanged
{
    public SamError error;
    /**
     * Stays null unless a sender assigns it after construction; the constructor never sets it.
     */
    public Device oldDeviceData = null;
    public Device device;

    public OnDeviceDataChanged(Device device, SamError samError)
    {
        this.device = device;
        this.error = samError;
    }
}
