/*
 * Callback for the strip's centred item: its adapter position and Device.
 */
package com.syrovik.samapp.CustomWidgets.DevicesStripRV;

import com.syrovik.samtools.Objects.Device;

public interface OnCenterItemListener {
    void onPosition(int position, Device device);
}
