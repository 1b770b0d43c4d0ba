/*
 * Category-day request that always passes false as the blocked flag to its parent and adds an
 * off_time list of time windows.
 */
package com.syrovik.samtools.network.entities.requests;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.Objects.TimeLimitObject;

import java.util.ArrayList;

public class ContentCategoryDaysWithOffTimeRequest extends ContentCategoryDaysRequest {

    public ContentCategoryDaysWithOffTimeRequest(int categoryId, TimeLimitObject offTimeInput) {
        super(categoryId, false);
        // A null offTimeInput yields an empty list rather than null, so off_time is still
        // serialized.
        offTimeList = new ArrayList<>();
        if (offTimeInput != null) {
            offTimeList.add(offTimeInput);
        }
    }

    @SerializedName("off_time")
    private ArrayList<TimeLimitObject> offTimeList;

    /**
     * Replaces the whole list with the caller's reference, which may be null.
     */
    public void setOffTime(ArrayList<TimeLimitObject> offTimeList) {
        this.offTimeList = offTimeList;
    }
}
