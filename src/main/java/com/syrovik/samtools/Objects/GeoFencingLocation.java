/*
 * Mutable holder for one geo-fencing place, with an id, a display name, an alert flag and
 * coordinates; every field is a primitive or a String, so default Java serialization covers the
 * whole object.
 */
package com.syrovik.samtools.Objects;

import java.io.Serializable;

/**
 * One geo-fencing place of a User, with its alert switch.
 */
public class GeoFencingLocation implements Serializable {
    private String id;
    private boolean geoFencingEnabled;
    private String locationName;
    private double lat;
    private double lon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isGeoFencingEnabled() {
        return geoFencingEnabled;
    }

    public void setGeoFencingEnabled(boolean geoFencingEnabled) {
        this.geoFencingEnabled = geoFencingEnabled;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Latitude and longitude are set in one call, so one coordinate cannot be changed without the
     * other.
     */
    public void setLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
