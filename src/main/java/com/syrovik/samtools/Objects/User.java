/*
 * Holds one managed user's profile and filtering settings and converts them to and from JSON.
 * parseResponseToUser fills every field from a JSON string and replaces each list with a new one.
 * parseUserToStringBody builds an outgoing body from the same state, and both use the layout of
 * info, overrides, policies, devices and geo_fencing. Category time limits are edited through
 * setSchoolDayTimeLimitByCategory and setWeekendTimeLimitByCategory, which find categories by
 * exact name. When those setters create a new category they take its id from categoryToIdMap, so
 * parseCategories or setCategoryToMapID has to run first. Getters return the live lists and
 * setters keep the caller's list reference, so changes made through either side are shared with
 * this object.
 */
package com.syrovik.samtools.Objects;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization of an instance writes every field, including categoryToIdMap, since none is
 * marked transient.
 */
public class User implements Serializable {

    /**
     * -1 marks a user with no id; the no-argument constructor leaves it at -1, and toString prints
     * it.
     */
    private int id;
    private String name;
    private String imageUrl;
    private String phoneNumber;
    /**
     * Null until one of the setBirthDay overloads runs; getStringBirthday, and through it
     * parseUserToStringBody, format this value.
     */
    private Date birthDay;
    private String userPicPath;
    /**
     * Sent and read inside the info object rather than beside the four top-level setting flags.
     */
    private boolean parentalControlEnabled;
    private boolean trackBrowsingHistoryEnabled;
    private boolean safeSearchEnabled ;
    private boolean adBlockingEnabled;
    private boolean bullyGuardEnabled;
    private ArrayList<String> devicesID;
    /**
     * Policy ids, carried as a plain JSON array of integers under the top-level policies key.
     */
    private ArrayList<Integer> policies;
    private ArrayList<GeoFencingLocation> geoFencingLocation;
    private ArrayList<OverrideAttribute> urls;
    private ArrayList<OverrideAttribute> applications;
    private ArrayList<OverrideAttribute> categories;
    /**
     * User-wide off-time windows, stored under overrides.off_time.weekday; each entry's
     * startOffTime and endOffTime strings are copied as they are.
     */
    private ArrayList<TimeLimitObject> totalSchoolDayTimeLimits;
    /**
     * Weekend counterpart, stored under overrides.off_time.weekend.
     */
    private ArrayList<TimeLimitObject> totalWeekendTimeLimits;


    /**
     * Category names compared elsewhere in this class with exact, case-sensitive equals, so a name
     * passed in must match the stored category data character for character.
     */
    static public final String ADULT_CONTENT_CATEGORY = "adult content";
    static public final String ALCOHOL_TOBACCO_AND_NARCOTICS_CATEGORY = "alcohol tobacco and narcotics";
    static public final String ELECTRONIC_COMMERCE_CATEGORY = "electronic commerce";
    static public final String GAMING_CONTENT_CATEGORY = "gaming content";
    static public final String GAMBLING_CATEGORY = "gambling";
    static public final String MEDIA_STREAMING_CATEGORY ="media streaming" ;
    static public final String RELIGIOUS_ASSOCIATIONS_CATEGORY ="religious associations" ;
    static public final String SOCIAL_MEDIA_CATEGORY ="social media" ;
    static public final String SOCIAL_NETWORKING_CATEGORY ="social networking" ;
    static public final String WEAPONS_CATEGORY ="weapons" ;
    static public final String VIOLENCE_CATEGORY ="violence" ;


    /**
     * Maps a category name to its id; it starts empty and is filled by parseCategories or replaced
     * by setCategoryToMapID. It is read only when a time-limit setter has to create a category
     * that is not yet in categories.
     */
    private HashMap<String , Integer> categoryToIdMap = new HashMap<String, Integer>(){};

    /**
     * Resets every field to the same defaults as the no-argument constructor, then applies id,
     * name and the parental flag; phoneNumber and imageUrl start empty, while birthDay and
     * userPicPath stay null.
     */
    public User(int id, String name , boolean isParentalEnabled){
        this.name = "";
        this.phoneNumber = "";
        this.imageUrl = "";
        this.id = -1;
        this.parentalControlEnabled = false;
        this.trackBrowsingHistoryEnabled = false;
        this.safeSearchEnabled = false;
        this.adBlockingEnabled = false;
        this.bullyGuardEnabled = false ;
        this.devicesID = new ArrayList<String>();
        this.policies = new ArrayList<Integer>() ;
        this.geoFencingLocation = new ArrayList<GeoFencingLocation>();
        this.urls = new ArrayList<OverrideAttribute>() ;
        this.applications = new ArrayList<OverrideAttribute>() ;
        this.categories = new ArrayList<OverrideAttribute>() ;
        this.totalSchoolDayTimeLimits = new ArrayList<TimeLimitObject>();
        this.totalWeekendTimeLimits = new ArrayList<TimeLimitObject>();

        this.name = name;
        this.id = id;
        this.parentalControlEnabled = isParentalEnabled;
    }
    /**
     * Same defaults as the constructor above, with parental control left off.
     */
    public User(int id, String name){
        this.name = "";
        this.phoneNumber = "";
        this.imageUrl = "";
        this.id = -1;
        this.parentalControlEnabled = false;
        this.trackBrowsingHistoryEnabled = false;
        this.safeSearchEnabled = false;
        this.adBlockingEnabled = false;
        this.bullyGuardEnabled = false ;
        this.devicesID = new ArrayList<String>();
        this.policies = new ArrayList<Integer>() ;
        this.geoFencingLocation = new ArrayList<GeoFencingLocation>();
        this.urls = new ArrayList<OverrideAttribute>() ;
        this.applications = new ArrayList<OverrideAttribute>() ;
        this.categories = new ArrayList<OverrideAttribute>() ;
        this.totalSchoolDayTimeLimits = new ArrayList<TimeLimitObject>();
        this.totalWeekendTimeLimits = new ArrayList<TimeLimitObject>();

        this.name = name;
        this.id = id;
    }
    /**
     * Every list starts empty rather than null, so the loops in parseUserToStringBody and the
     * category searches can run on a fresh user.
     */
    public User(){
        this.name = "";
        this.phoneNumber = "";
        this.imageUrl = "";
        this.id = -1;
        this.parentalControlEnabled = false;
        this.trackBrowsingHistoryEnabled = false;
        this.safeSearchEnabled = false;
        this.adBlockingEnabled = false;
        this.bullyGuardEnabled = false ;
        this.devicesID = new ArrayList<String>();
        this.policies = new ArrayList<Integer>() ;
        this.geoFencingLocation = new ArrayList<GeoFencingLocation>();
        this.urls = new ArrayList<OverrideAttribute>() ;
        this.applications = new ArrayList<OverrideAttribute>() ;
        this.categories = new ArrayList<OverrideAttribute>() ;
        this.totalSchoolDayTimeLimits = new ArrayList<TimeLimitObject>();
        this.totalWeekendTimeLimits = new ArrayList<TimeLimitObject>();
    }
    public ArrayList<TimeLimitObject> getTotalWeekendTimeLimits() {
        return totalWeekendTimeLimits;
    }

    /**
     * Setters in this class store the given list itself, so later changes the caller makes to that
     * list show up here.
     */
    public void setTotalWeekendTimeLimits(ArrayList<TimeLimitObject> totalWeekendTimeLimits) {
        this.totalWeekendTimeLimits = totalWeekendTimeLimits;
    }

    public ArrayList<TimeLimitObject> getTotalSchoolDayTimeLimits() {
        return totalSchoolDayTimeLimits;
    }

    public void setTotalSchoolDayTimeLimits(ArrayList<TimeLimitObject> totalSchoolDayTimeLimits) {
        this.totalSchoolDayTimeLimits = totalSchoolDayTimeLimits;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Date getDateBirthDay() {
        return birthDay;
    }

    /**
     * Formats year-month-day in the default time zone, the same layout setBirthDay(String) parses;
     * for example a birthday of 7 March 2010 gives 2010-03-07. birthDay must be set first.
     */
    public String getStringBirthday() {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return  df.format(birthDay);
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    /**
     * If the text does not match year-month-day, the stack trace is printed and the birthday
     * becomes the current date and time, because date already holds new Date() before the try.
     */
    public void setBirthDay(String birthDay) {
        String pattern = "yyyy-MM-dd";
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat(pattern);

        try {
            date = df.parse(birthDay);
            System.out.println(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        this.birthDay = date;
    }

    /**
     * Android DateFormat returns a CharSequence, cast here to String; for a birthday of 2010-03-07
     * this gives 07, and the two methods below give 03 and 2010.
     */
    public String getDateDay() {
        return (String) DateFormat.format("dd",   birthDay);
    }

    public String getDateMonth() {
        return (String) DateFormat.format("MM",birthDay);
    }

    public String getDateYear() {
        return (String) DateFormat.format("yyyy",   birthDay);
    }

    public String getUserPicPath() {
        return userPicPath;
    }

    public void setUserPicPath(String userPicPath) {
        this.userPicPath = userPicPath;
    }

    public boolean isParentalControlEnabled() {
        return parentalControlEnabled;
    }

    public void setParentalControlEnabled(boolean parentalControlEnabled) {
        this.parentalControlEnabled = parentalControlEnabled;
    }

    public boolean isTrackBrowsingHistoryEnabled() {
        return trackBrowsingHistoryEnabled;
    }

    public void setTrackBrowsingHistoryEnabled(boolean trackBrowsingHistoryEnabled) {
        this.trackBrowsingHistoryEnabled = trackBrowsingHistoryEnabled;
    }

    public boolean isSafeSearchEnabled() {
        return safeSearchEnabled;
    }

    public void setSafeSearchEnabled(boolean safeSearchEnabled) {
        this.safeSearchEnabled = safeSearchEnabled;
    }

    public boolean isAdBlockingEnabled() {
        return adBlockingEnabled;
    }

    public void setAdBlockingEnabled(boolean adBlockingEnabled) {
        this.adBlockingEnabled = adBlockingEnabled;
    }

    public boolean isBullyGuardEnabled() {
        return bullyGuardEnabled;
    }

    public void setBullyGuardEnabled(boolean bullyGuardEnabled) {
        this.bullyGuardEnabled = bullyGuardEnabled;
    }

    public ArrayList<String> getDevicesID() {
        return devicesID;
    }

    public void setDevicesID(ArrayList<String> devicesID) {
        this.devicesID = devicesID;
    }

    public ArrayList<Integer> getPolicies() {
        return policies;
    }

    public void setPolicies(ArrayList<Integer> policies) {
        this.policies = policies;
    }

    public ArrayList<GeoFencingLocation> getGeoFencingLocation() {
        return geoFencingLocation;
    }

    public void setGeoFencingLocation(ArrayList<GeoFencingLocation> geoFencingLocation) {
        this.geoFencingLocation = geoFencingLocation;
    }

    public ArrayList<OverrideAttribute> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<OverrideAttribute> urls) {
        this.urls = urls;
    }

    public ArrayList<OverrideAttribute> getApplications() {
        return applications;
    }

    public void setApplications(ArrayList<OverrideAttribute> applications) {
        this.applications = applications;
    }

    public ArrayList<OverrideAttribute> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<OverrideAttribute> categories) {
        this.categories = categories;
    }
    /**
     * Builds the JSON body from the current state: the four setting flags at the top level, then
     * info, overrides, policies, devices and geo_fencing. A JSONException stops the building and
     * is only printed, and the partly filled object is still returned as text.
     */
    public String parseUserToStringBody() {
        JSONObject userJSON = new JSONObject();
        JSONArray userDevices = new JSONArray();
        JSONArray userPolicies = new JSONArray();
        JSONArray userLocationsAlerts = new JSONArray();
        JSONArray userOverridesURLs = new JSONArray();
        JSONArray userOverridesApplications = new JSONArray();
        JSONArray userOverridesCategories = new JSONArray();
        JSONArray schoolDayOffTimes = new JSONArray();
        JSONArray weekendOffTimes = new JSONArray();


        JSONObject userOffTimes = new JSONObject();

        try {
            userJSON.put("bully_guard_enabled" , this.bullyGuardEnabled);
            userJSON.put("safe_search_enabled" , this.safeSearchEnabled);
            userJSON.put("track_browsing_history" , this.trackBrowsingHistoryEnabled);
            userJSON.put("ad_blocking_enabled" ,  this.adBlockingEnabled);


            JSONObject info = new JSONObject();
            // date_of_birth comes from getStringBirthday, so a user whose birthday was never set
            // cannot be written.
            info.put("id" , this.id).put("image_url" , this.imageUrl).put("phone_number" , this.phoneNumber)
                    .put("date_of_birth" ,this.getStringBirthday() ).put("parental_control_enabled" , this.parentalControlEnabled).put("name" , this.name);
            userJSON.put("info", info);


            // URL and application overrides are all written, each with an off_time object produced
            // by its own parseOffTimeToJSONObject.
            for(int i =0 ; i < this.urls.size(); i++){
                userOverridesURLs.put(new JSONObject().put("id", this.urls.get(i).getId()).put("enabled", this.urls.get(i).getEnabled())
                        .put("name", this.urls.get(i).getName()).put("off_time", this.urls.get(i).parseOffTimeToJSONObject()));
            }

            for(int i =0 ; i < this.applications.size(); i++){
                userOverridesApplications.put(new JSONObject().put("id",this.applications.get(i).getId() ).put("enabled",this.applications.get(i).getEnabled())
                        .put("name" ,this.applications.get(i).getName()).put("off_time" ,this.applications.get(i).parseOffTimeToJSONObject() ));
            }

            for(int i =0 ; i < this.categories.size(); i++){
                // A category is written only when it has at least one weekend or school-day
                // window, so one with both lists empty is left out of the body. Its id comes from
                // getIdByCatName rather than getId.
                if(this.categories.get(i).getWeekendTimeLimits().size() != 0 || this.categories.get(i).getSchoolDayTimeLimits().size() != 0 ){
                    userOverridesCategories.put(new JSONObject().put("id",this.categories.get(i).getIdByCatName()).put("enabled",this.categories.get(i).getEnabled())
                            .put("name",this.categories.get(i).getName()).put("off_time",this.categories.get(i).parseOffTimeToJSONObject()) );
                }
            }
            // School-day windows go under the weekday key, the same key parseResponseToUser reads
            // them from.
            for(int i =0 ; i <  this.totalSchoolDayTimeLimits.size() ;  i++){
                schoolDayOffTimes.put(new JSONObject().put("start_time",  this.totalSchoolDayTimeLimits.get(i).startOffTime).put("end_time",this.totalSchoolDayTimeLimits.get(i).endOffTime));
            }
            for(int i =0 ; i <  this.totalWeekendTimeLimits.size() ;  i++){
                weekendOffTimes.put(new JSONObject().put("start_time", this.totalWeekendTimeLimits.get(i).startOffTime).put("end_time",this.totalWeekendTimeLimits.get(i).endOffTime));
            }
            userOffTimes.put("weekday", schoolDayOffTimes).put("weekend", weekendOffTimes);
            userJSON.put("overrides", new JSONObject().put("off_time",userOffTimes ).put("categories", userOverridesCategories).put("applications", userOverridesApplications).put("urls",userOverridesURLs));


            for(int i=0; i < this.policies.size(); i++){
                userPolicies.put(this.policies.get(i));
            }
            userJSON.put("policies" , userPolicies);

            for(int i=0; i < this.devicesID.size(); i++){
                userDevices.put(this.devicesID.get(i));
            }
            userJSON.put("devices" , userDevices);

            // Each location is written with id, enabled and name only; its coordinates are not
            // part of this body.
            for(int i=0; i < this.geoFencingLocation.size(); i++){
                userLocationsAlerts.put(new JSONObject().put("id",this.geoFencingLocation.get(i).getId()).put("enabled",this.geoFencingLocation.get(i).isGeoFencingEnabled())
                        .put("name" , this.geoFencingLocation.get(i).getLocationName()));
            }
            userJSON.put("geo_fencing" , new JSONObject()
                    .put("locations" ,userLocationsAlerts));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJSON.toString();

    }

    /**
     * Fills this user from a JSON string. Steps run in a fixed order: settings, info, devices, geo
     * fencing, off times, urls, applications, categories and policies. A missing key or wrong type
     * throws JSONException, which is only printed, so fields handled before that key keep their
     * new values and the rest keep their old ones.
     */
    public void parseResponseToUser( String data){

        try {
            JSONObject jsonObjectData = new JSONObject(data);
            //  Settings
            this.setTrackBrowsingHistoryEnabled(jsonObjectData.getBoolean("track_browsing_history"));
            this.setAdBlockingEnabled(jsonObjectData.getBoolean("ad_blocking_enabled"));
            this.setSafeSearchEnabled(jsonObjectData.getBoolean("safe_search_enabled"));
            this.setBullyGuardEnabled(jsonObjectData.getBoolean("bully_guard_enabled"));

            // Info
            JSONObject userInfo = jsonObjectData.getJSONObject("info");
            this.setPhoneNumber(userInfo.getString("phone_number"));
            this.setName(userInfo.getString("name"));
            this.setId(userInfo.getInt("id"));
            this.setImageUrl(userInfo.getString("image_url"));
            // Goes through setBirthDay(String), so a date that does not parse becomes the current
            // time instead of stopping the method.
            this.setBirthDay(userInfo.getString("date_of_birth"));
            this.setParentalControlEnabled(userInfo.getBoolean("parental_control_enabled"));


            // Devices
            JSONArray devicesJsonArray = jsonObjectData.getJSONArray("devices");
            ArrayList<String> tmpDevicesStringArray = new ArrayList<String>();
            for (int i = 0; i < devicesJsonArray.length(); i++) {
                tmpDevicesStringArray.add(devicesJsonArray.getString(i));
            }

            this.setDevicesID(tmpDevicesStringArray);

            // Geo Fencing
            JSONArray geoFencingLocationsJsonArray = jsonObjectData.getJSONObject("geo_fencing").getJSONArray("locations");
            ArrayList<GeoFencingLocation> tmpGeoFencingLocationArray = new ArrayList<GeoFencingLocation>();

            for (int i = 0; i < geoFencingLocationsJsonArray.length(); i++) {
                JSONObject tmpObject = geoFencingLocationsJsonArray.getJSONObject(i);
                GeoFencingLocation tempLocation = new GeoFencingLocation();
                tempLocation.setId(tmpObject.getString("id"));
                tempLocation.setGeoFencingEnabled(tmpObject.getBoolean("enabled"));
                tempLocation.setLocationName(tmpObject.getString("location_name"));
                tempLocation.setLocation(tmpObject.getDouble("lat") , tmpObject.getDouble("lon"));
                tmpGeoFencingLocationArray.add(tempLocation);
            }

            this.setGeoFencingLocation(tmpGeoFencingLocationArray);

            JSONObject overrides = jsonObjectData.getJSONObject("overrides");

            // The weekday array fills the school-day list.
            JSONArray schoolDayOffTimesJsonArray = overrides.getJSONObject("off_time").getJSONArray("weekday");

            ArrayList<TimeLimitObject> tmpTimeLimitSchoolDayArray = new ArrayList<TimeLimitObject>();
            for (int i = 0; i < schoolDayOffTimesJsonArray.length(); i++) {
                JSONObject schoolDayObject = schoolDayOffTimesJsonArray.getJSONObject(i);
                TimeLimitObject tmpSchoolDayTimeLimit = new TimeLimitObject();
                tmpSchoolDayTimeLimit.endOffTime = schoolDayObject.getString("end_time");
                tmpSchoolDayTimeLimit.startOffTime = schoolDayObject.getString("start_time");
                tmpTimeLimitSchoolDayArray.add(tmpSchoolDayTimeLimit);
            }

            this.setTotalSchoolDayTimeLimits(tmpTimeLimitSchoolDayArray);

            JSONArray weekendOffTimesJsonArray = overrides.getJSONObject("off_time").getJSONArray("weekend");
            ArrayList<TimeLimitObject> tmpTimeLimitWeekendDayArray = new ArrayList<TimeLimitObject>();

            for (int i = 0; i < weekendOffTimesJsonArray.length(); i++) {
                JSONObject weekendDayObject = weekendOffTimesJsonArray.getJSONObject(i);
                TimeLimitObject tmpWeekendTimeLimit = new TimeLimitObject();
                tmpWeekendTimeLimit.endOffTime = weekendDayObject.getString("end_time");
                tmpWeekendTimeLimit.startOffTime = weekendDayObject.getString("start_time");
                tmpTimeLimitWeekendDayArray.add(tmpWeekendTimeLimit);
            }

            this.setTotalWeekendTimeLimits(tmpTimeLimitWeekendDayArray);

            JSONArray urlsJsonArray = overrides.getJSONArray("urls");
            ArrayList<OverrideAttribute> tmpUrlsOverrideArray = new ArrayList<OverrideAttribute>();

            // URL entries are read with name and enabled only; no id is taken from them, unlike
            // applications and categories.
            for (int i = 0; i < urlsJsonArray.length(); i++) {
                JSONObject urlObject = urlsJsonArray.getJSONObject(i);
                OverrideAttribute overrideAttribute = new OverrideAttribute();
                overrideAttribute.setName(urlObject.getString("name"));
                overrideAttribute.setEnabled(urlObject.getBoolean("enabled"));
                tmpUrlsOverrideArray.add(overrideAttribute);
            }

            this.setUrls(tmpUrlsOverrideArray);

            JSONArray applicationsJsonArray = overrides.getJSONArray("applications");
            ArrayList<OverrideAttribute> tmpApplicationOverrideArray = new ArrayList<OverrideAttribute>();

            for (int i = 0; i < applicationsJsonArray.length(); i++) {
                JSONObject appObject = applicationsJsonArray.getJSONObject(i);
                OverrideAttribute overrideAttribute = new OverrideAttribute();
                overrideAttribute.setId(appObject.getInt("id"));
                overrideAttribute.setName(appObject.getString("name"));
                overrideAttribute.setEnabled(appObject.getBoolean("enabled"));
                tmpApplicationOverrideArray.add(overrideAttribute);
            }

            this.setApplications(tmpApplicationOverrideArray);

            JSONArray categoriesJsonArray = overrides.getJSONArray("categories");
            ArrayList<OverrideAttribute> tmpCategoryOverrideArray = new ArrayList<OverrideAttribute>();

            for (int i = 0; i < categoriesJsonArray.length(); i++) {
                JSONObject categoryObject = categoriesJsonArray.getJSONObject(i);
                OverrideAttribute overrideAttribute = new OverrideAttribute();
                overrideAttribute.setId(categoryObject.getInt("id"));
                overrideAttribute.setName(categoryObject.getString("name"));
                overrideAttribute.setEnabled(categoryObject.getBoolean("enabled"));
                // Categories also carry per-day screen time and their own off_time arrays, which
                // are passed as raw JSONArrays to OverrideAttribute to convert.
                overrideAttribute.setScreenTimeWeekday(categoryObject.getInt("screen_time_weekday"));
                overrideAttribute.setScreenTimeWeekEnd(categoryObject.getInt("screen_time_weekend"));
                overrideAttribute.setWeekendTimeLimits(categoryObject.getJSONObject("off_time").getJSONArray("weekend"));
                overrideAttribute.setSchoolDayTimeLimits(categoryObject.getJSONObject("off_time").getJSONArray("weekday"));
                tmpCategoryOverrideArray.add(overrideAttribute);
            }

            this.setCategories(tmpCategoryOverrideArray);


            // Policies
            JSONArray policiesJsonArray = jsonObjectData.getJSONArray("policies");


            ArrayList<Integer> tmpPoliciesArray = new ArrayList<Integer>();
            for (int i = 0; i < policiesJsonArray.length(); i++) {
                tmpPoliciesArray.add(policiesJsonArray.getInt(i));
            }

            this.setPolicies(tmpPoliciesArray);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns null when no category has exactly this name, so callers must check before using the
     * list.
     */
    public ArrayList<TimeLimitObject> getSchoolDayTimeLimits(String catName){
        OverrideAttribute overrideAttribute = getCategoryByName(catName);
        if(overrideAttribute != null)
            return overrideAttribute.getSchoolDayTimeLimits();
        return null ;
    }
    /**
     * Weekend counterpart, with the same null result for an unknown name.
     */
    public ArrayList<TimeLimitObject> getWeekendTimeLimits(String catName){
        OverrideAttribute overrideAttribute = getCategoryByName(catName);
        if(overrideAttribute != null)
            return overrideAttribute.getWeekendTimeLimits();
        return null;
    }
    /**
     * Linear search that returns the first category whose name equals catName exactly.
     */
    private OverrideAttribute getCategoryByName(String catName){
        for(int i =0; i < this.categories.size(); i++){
            if(this.categories.get(i).getName().equals(catName)){
                return this.categories.get(i);
            }
        }
        return null;
    }
    /**
     * Same search as getCategoryByName, but it returns the position, or -1 when absent, so the
     * setters below can tell an update from a create.
     */
    private int getCategoryIndexByName(String catName){
        for(int i =0; i < this.categories.size(); i++){
            if(this.categories.get(i).getName().equals(catName)){
                return i;
            }
        }
        return -1;
    }
    /**
     * An existing category has its school-day list replaced outright, even by null or an empty
     * list. A missing one is created only for non-empty data, enabled, with its id taken from
     * categoryToIdMap. For example, if the map holds gambling to 7 and no gambling category exists
     * yet, two windows add a new enabled category with id 7. The name must already be in the map,
     * otherwise get returns null and intValue throws.
     */
    public void setSchoolDayTimeLimitByCategory(String catName, ArrayList<TimeLimitObject> data){
        int index = getCategoryIndexByName(catName);
        if(index != -1){
            this.categories.get(index).setSchoolDayTimeLimits(data);
        }
        else{
            if(data == null || data.size() == 0)
                return;
            OverrideAttribute newCategory = new OverrideAttribute();
            newCategory.setName(catName);
            newCategory.setSchoolDayTimeLimits(data);
            newCategory.setId(this.categoryToIdMap.get(catName).intValue());
            newCategory.setEnabled(true);
            this.categories.add(newCategory);
        }
    }
    /**
     * Weekend counterpart of the method above, with the same rules for update, skip and create.
     */
    public void setWeekendTimeLimitByCategory(String catName, ArrayList<TimeLimitObject> data){
        int index = getCategoryIndexByName(catName);
        if(index != -1){
            this.categories.get(index).setWeekendTimeLimits(data);
        }
        else{
            if(data == null || data.size() == 0)
                return;
            OverrideAttribute newCategory = new OverrideAttribute();
            newCategory.setName(catName);
            newCategory.setWeekendTimeLimits(data);
            newCategory.setId(this.categoryToIdMap.get(catName).intValue());
            newCategory.setEnabled(true);
            this.categories.add(newCategory);
        }
    }

    /**
     * Adds each name and id pair from the categories array into categoryToIdMap and keeps existing
     * entries; a repeated name ends up with the last id seen. On a JSONException, pairs added
     * before the bad entry stay in the map.
     */
    public void parseCategories(String data){
        try {
            JSONObject jsonData = new JSONObject(data);
            JSONArray categoriesJsonArray = jsonData.getJSONArray("categories");
            if (categoriesJsonArray != null) {
                for (int i = 0; i < categoriesJsonArray.length(); i++) {
                    JSONObject object = categoriesJsonArray.getJSONObject(i);
                    categoryToIdMap.put(object.getString("name") , object.getInt("id"));
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the map with the caller's own instance, so later changes by the caller affect
     * category creation here.
     */
    public void setCategoryToMapID(HashMap<String , Integer> mapCatToIds ){
        this.categoryToIdMap = mapCatToIds;
    }
    public HashMap<String , Integer> getCategoryToIDMap(){
        return this.categoryToIdMap;
    }

    /**
     * Prints only the id, so a user without an id shows as -1.
     */
    @Override
    public String toString() {
        return String.valueOf(this.id);
    }
}
