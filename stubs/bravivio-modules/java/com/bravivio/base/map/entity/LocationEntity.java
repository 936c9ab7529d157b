/* Stand-in for the maker's map module (not served): a chosen place. */
package com.bravivio.base.map.entity;

/**
 * Immutable: every field is final and is set once in the constructor.
 */
public class LocationEntity {
    private final double latitude;
    private final double longitude;
    private final String address;

    public LocationEntity(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
