/*
 * Gson request entry naming a service and its master policy code.
 */
package com.syrovik.samtools.network.entities.requests;

import com.google.gson.annotations.SerializedName;

public class ContentServicesDaysRequest {

    public ContentServicesDaysRequest() {
    }

    public ContentServicesDaysRequest(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * blocked gives 1, otherwise 0. Constructors without a flag leave the int default of 0, the
     * same as unblocked.
     */
    public ContentServicesDaysRequest(String serviceName, boolean blocked) {
        if (blocked)
            this.masterPolicy = 1;
        else {
            this.masterPolicy = 0;
        }
        this.serviceName = serviceName;
    }

    @SerializedName("service")
    private String serviceName;
    @SerializedName("master_policy")
    private int masterPolicy;
    
}
