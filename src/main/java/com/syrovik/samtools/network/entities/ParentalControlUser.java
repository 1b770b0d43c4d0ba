/*
 * Gson model of a parental-control user: server id and name, PC_enabled and safe_search flags, and
 * device identifiers. It also carries category rules and weekly blocked category ids that are set
 * and read through accessors. Equality depends on the user id alone.
 */
package com.syrovik.samtools.network.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentalControlUser {


    public ParentalControlUser() {
    }

    public ParentalControlUser(String userName) {
        this.userName = userName;
    }

    /**
     * The only constructor that sets userId; the others leave it at -1.
     */
    public ParentalControlUser(Integer userId, String userName) {
        this.userId = userId;
        this.userName = userName;

    }

    /**
     * Has no SerializedName, so Gson uses the field name categories as its JSON key.
     */
    private List<ParentalControlContentCategory> categories;

    public List<ParentalControlContentCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ParentalControlContentCategory> categories) {
        this.categories = categories;
    }

    @SerializedName("id")
    private Integer userId = -1;
    @SerializedName("name")
    private String userName;
    @SerializedName("PC_enabled")
    private boolean pcEnabled;
    @SerializedName("safe_search")
    private boolean safeSearch;
    @SerializedName("devices")
    private List<String> devices;


    /**
     * Has no SerializedName, so Gson uses the field name as its key.
     */
    private List<Integer> weeklyBlockedCategoriesById;

    public Integer getUserId() {
        return userId;
    }

    /**
     * Accepts null, after which equals throws NullPointerException when it dereferences this id.
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean getPcEnabled() {
        return pcEnabled;
    }

    public void setPcEnabled(boolean pcEnabled) {
        this.pcEnabled = pcEnabled;
    }

    public boolean getSafeSearch() {
        return safeSearch;
    }

    public void setSafeSearch(boolean safeSearch) {
        this.safeSearch = safeSearch;
    }

    public List<String> getDevices() {
        return devices;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    /**
     * Null and empty lists both give 0; otherwise the list size, so two device entries give 2.
     */
    public int getDevicesCount() {
        if (devices == null || devices.size() < 1)
            return 0;
        return devices.size();
    }

    public List<Integer> getWeeklyBlockedCategoriesById() {
        return weeklyBlockedCategoriesById;
    }

    public void setWeeklyBlockedCategoriesById(List<Integer> weeklyBlockedCategoriesById) {
        this.weeklyBlockedCategoriesById = weeklyBlockedCategoriesById;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches on userId through Integer.equals, so two users still at -1 are equal even with
        // different names.
        if (obj instanceof ParentalControlUser)
            return this.userId.equals(((ParentalControlUser) obj).userId);
        else return false;
    }
}
