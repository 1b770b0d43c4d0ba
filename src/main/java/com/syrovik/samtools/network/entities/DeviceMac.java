/*
 * Gson model holding one MAC string read from the mac JSON field.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

public class DeviceMac {
    @SerializedName("mac")
    private String mac;

    public DeviceMac() {
    }

    public String getMac() {
        return mac;
    }
}
