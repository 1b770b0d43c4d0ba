/*
 * Per-category parental rule serialized by Gson: a category id, a master policy code, a day index
 * and off-time windows. The constructors choose the policy code from a blocked flag, and only the
 * day constructor sets day.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.Objects.TimeLimitObject;

import java.util.ArrayList;

public class ParentalControlContentCategory {

    public ParentalControlContentCategory() {
    }

    public ParentalControlContentCategory(int category) {
        this.categoryId = category;
    }

    /**
     * With a day, blocked maps to policy 1 and unblocked to 2; (7, 3, false) gives category 7, day
     * 3, policy 2.
     */
    public ParentalControlContentCategory(int category, int day, boolean blocked) {
        if (blocked)
            this.masterPolicy = 1;
        else
            this.masterPolicy = 2;
        this.categoryId = category;
        this.day = day;
    }

    /**
     * Without a day, unblocked maps to policy 0 rather than 2, and day stays -1.
     */
    public ParentalControlContentCategory(int category, boolean blocked) {
        if (blocked)
            this.masterPolicy = 1;
        else {
            this.masterPolicy = 0;
        }
        this.categoryId = category;
    }

    @SerializedName("category")
    private int categoryId;
    @SerializedName("off_time")
    private ArrayList<TimeLimitObject> offTime = new ArrayList<TimeLimitObject>();
    @SerializedName("master_policy")
    private int masterPolicy;
    @SerializedName("day")
    private int day = -1;

    public int getCategoryId() {
        return categoryId;
    }

    public int getMasterPolicy() {
        return masterPolicy;
    }

    @Override
    public boolean equals(Object obj) {
        // Only categoryId is compared, so rules for the same category on different days or
        // policies count as equal in list contains and remove.
        return obj instanceof ParentalControlContentCategory && this.categoryId == ((ParentalControlContentCategory) obj).categoryId;
    }

    public ArrayList<TimeLimitObject> getOffTime() {
        return offTime;
    }

    public int getDay() {
        return day;
    }
}
