/*
 * Request body serialized as mac_list; the list stays null until setMacList stores the caller's
 * list.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MacListRequest {
    @SerializedName("mac_list")
    private List<String> macList = null;

    public MacListRequest() {
    }

    public void setMacList(List<String> macList) {
        this.macList = macList;
    }
}
