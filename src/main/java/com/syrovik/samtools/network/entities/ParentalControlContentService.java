/*
 * Per-service parental rule serialized by Gson: a service name, a master policy code, a day index
 * and off-time windows. Policy codes follow the blocked flag the same way as the category rule.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.Objects.TimeLimitObject;

import java.util.ArrayList;

public class ParentalControlContentService {

    public ParentalControlContentService() {
    }

    /**
     * With a day, blocked gives policy 1 and unblocked 2; ("video", 2, true) gives day 2, policy
     * 1.
     */
    public ParentalControlContentService(String serviceName, int day, boolean blocked) {
        if (blocked)
            this.masterPolicy = 1;
        else
            this.masterPolicy = 2;
        this.serviceName = serviceName;
        this.day = day;
    }

    /**
     * Without a day, unblocked gives policy 0 and day keeps its default -1.
     */
    public ParentalControlContentService(String serviceName, boolean blocked) {
        if (blocked)
            this.masterPolicy = 1;
        else {
            this.masterPolicy = 0;
        }
        this.serviceName = serviceName;
    }

    @SerializedName("service")
    private String serviceName;
    @SerializedName("off_time")
    private ArrayList<TimeLimitObject> offTime = new ArrayList<TimeLimitObject>();
    @SerializedName("master_policy")
    private int masterPolicy;
    @SerializedName("day")
    private int day = -1;

    public String getServiceName() {
        return serviceName;
    }

    public int getMasterPolicy() {
        return masterPolicy;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the service name, null-tolerantly, so two rules with null names are equal.
        return obj instanceof ParentalControlContentService && java.util.Objects.equals(this.serviceName, ((ParentalControlContentService) obj).serviceName);
    }

    public ArrayList<TimeLimitObject> getOffTime() {
        return offTime;
    }

    public int getDay() {
        return day;
    }
}
