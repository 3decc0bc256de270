/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps.model;

/**
 * A place as latitude and longitude in degrees.
 */
public final class LatLng
{
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString()
    {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
