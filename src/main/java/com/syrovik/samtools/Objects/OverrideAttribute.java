/*
 * Holds one override category: an id, a name, an enabled flag, weekday and weekend screen-time
 * values, and lists of weekday and weekend off-time windows. The window lists can be filled from
 * JSON arrays of start_time/end_time objects and written back out in the same shape under weekday
 * and weekend keys. equals compares the stored fields, including the window lists, so a maintainer
 * can tell whether an edited copy differs from the original.
 */
package com.syrovik.samtools.Objects;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverrideAttribute {
    private int id;
    private String name;
    private boolean enabled;
    /**
     * -1 is the starting value for both screen-time limits until a setter replaces it.
     */
    private int screenTimeWeekday = -1;
    private int screenTimeWeekEnd = -1;
    private ArrayList<TimeLimitObject> schoolDayTimeLimits = new ArrayList<>();
    private ArrayList<TimeLimitObject> weekendTimeLimits = new ArrayList<>();
    public boolean isEditingWebsiteRestriction = false;
    
    /**
     * Compares id, name, enabled, both screen-time values and both window lists.
     * isEditingWebsiteRestriction is not part of the comparison. name uses TextUtils.equals, so
     * two null names count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        
        OverrideAttribute otherAttr = (OverrideAttribute) obj;
        if(id != otherAttr.id)
            return false;
        
        if (!TextUtils.equals(name, otherAttr.name))
            return false;

        if(enabled != otherAttr.enabled)
            return false;

        if(screenTimeWeekday != otherAttr.screenTimeWeekday)
            return false;

        if(screenTimeWeekEnd != otherAttr.screenTimeWeekEnd)
            return false;
        
        if (!isTimeLimitsEquals(schoolDayTimeLimits, otherAttr.schoolDayTimeLimits))
            return false;

        if (!isTimeLimitsEquals(weekendTimeLimits, otherAttr.weekendTimeLimits))
            return false;

        return true;
    }
    
    /**
     * Two null lists are equal, and a null first list against a non-null second is not. A non-null
     * first list against a null second reaches List.equals(null), which is false.
     */
    private boolean isTimeLimitsEquals(List<TimeLimitObject> list1 , List<TimeLimitObject> list2) {
        if (list1==null&&list2==null)
            return true;
        
        if (list1==null)
            return false;
        
        return list1.equals(list2);
    }

    public ArrayList<TimeLimitObject> getSchoolDayTimeLimits() {
        return schoolDayTimeLimits;
    }

    public void setSchoolDayTimeLimits(ArrayList<TimeLimitObject> schoolDayTimeLimits) {
        this.schoolDayTimeLimits = schoolDayTimeLimits;
    }

    /**
     * Builds the whole list first and assigns it only after every element parses. If any element
     * lacks start_time or end_time, or the array is null, the exception is logged and the previous
     * list is kept unchanged.
     */
    public void setSchoolDayTimeLimits(JSONArray schoolDayTimeLimits1) {
        ArrayList<TimeLimitObject> timeLimitsSchoolDays = new ArrayList<TimeLimitObject>();
        try{
            TimeLimitObject limitObject;
            for (int i=0;i<schoolDayTimeLimits1.length();i++) {
                JSONObject time = schoolDayTimeLimits1.getJSONObject(i);
                limitObject = new TimeLimitObject();
                limitObject.endOffTime=time.getString("end_time");
                limitObject.startOffTime=time.getString("start_time");
                timeLimitsSchoolDays.add(limitObject);
            }
            setSchoolDayTimeLimits(timeLimitsSchoolDays);
        }catch (Exception e){
            Log.e("overideattribute",e.getMessage());
        }
    }


    public ArrayList<TimeLimitObject> getWeekendTimeLimits() {
        return weekendTimeLimits;
    }

    public void setWeekendTimeLimits(ArrayList<TimeLimitObject> weekendTimeLimits) {
        this.weekendTimeLimits = weekendTimeLimits;
    }

    /**
     * Works the same way as the weekday parser: the weekend list is replaced only when every
     * element parses, and any failure is logged and the old list kept.
     */
    public void setWeekendTimeLimits(JSONArray weekendTimeLimits1) {
        ArrayList<TimeLimitObject> timeLimitsweekendOff = new ArrayList<TimeLimitObject>();
        try{
            TimeLimitObject limitObject;
            for (int i=0;i<weekendTimeLimits1.length();i++) {
                JSONObject time = weekendTimeLimits1.getJSONObject(i);
                limitObject = new TimeLimitObject();
                limitObject.endOffTime=time.getString("end_time");
                limitObject.startOffTime=time.getString("start_time");
                timeLimitsweekendOff.add(limitObject);
            }
            setWeekendTimeLimits(timeLimitsweekendOff);
        }catch (Exception e){
            Log.e("overideattribute",e.getMessage());
        }
    }
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public boolean getEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    
    public int getScreenTimeWeekday() {
        return screenTimeWeekday;
    }
    
    public void setScreenTimeWeekday(int screenTimeWeekday1) {
        this.screenTimeWeekday = screenTimeWeekday1;
    }
    
    public int getScreenTimeWeekEnd() {
        return screenTimeWeekEnd;
    }
    
    public void setScreenTimeWeekEnd(int screenTimeWeekend1) {
        this.screenTimeWeekEnd = screenTimeWeekend1;
    }
    
    /**
     * Produces {"weekday":[…],"weekend":[…]}, where each entry has start_time and end_time. For
     * example, one weekday window and no weekend windows give a weekday array of one object and an
     * empty weekend array. Returns null if JSON building fails. Both lists must be non-null, since
     * their sizes are read.
     */
    public JSONObject parseOffTimeToJSONObject(){
        JSONArray schoolDayOffTimeLimits = new JSONArray();
        JSONArray weekEndTimeLimits = new JSONArray();
        try {
            for (int i = 0; i < schoolDayTimeLimits.size(); i++) {
                schoolDayOffTimeLimits.put(new JSONObject().put("start_time", schoolDayTimeLimits.get (i).startOffTime).put("end_time", schoolDayTimeLimits.get(i).endOffTime));
            }
            for (int j = 0; j < weekendTimeLimits.size(); j++) {
                weekEndTimeLimits.put(new JSONObject().put("start_time", weekendTimeLimits.get(j).startOffTime).put("end_time", weekendTimeLimits.get(j).endOffTime));
            }
            return new JSONObject().put("weekday",schoolDayOffTimeLimits).put("weekend",weekEndTimeLimits);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the exact lowercase category name to its id. For example, "gambling" gives 8. Any name
     * not listed, including a different case, gives 1. name must not be null, since a String
     * switch dereferences it.
     */
    public int getIdByCatName(){
        switch (name){
            case "religious associations":
                return 3;
            case "electronic commerce":
                return 2;
            case "alcohol tobacco and narcotics":
                return 4;
            case "adult content":
                return 5;
            case "weapons":
                return 6;
            case "social networking":
                return 7;
            case "gambling":
                return 8;
            case "violence":
                return 9;
            case "social media":
                return 10;
            case "media streaming":
                return 11;
            case "gaming content":
                return 12;
            default:
                return 1;

        }
    }
}
