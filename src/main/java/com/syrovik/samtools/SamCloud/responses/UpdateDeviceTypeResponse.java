/*
 * Public-field holder for a device's MAC, name, device type id and icon id.
 */
package com.syrovik.samtools.SamCloud.responses;

public class UpdateDeviceTypeResponse {
    public String mac;
    public String name;
    public int device_type_id;
    public int icon_id;
}
