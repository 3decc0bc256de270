/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps.model;

/**
 * A marker's icon; in this stand-in a marker is drawn as a dot of the icon's hue.
 */
public final class BitmapDescriptor
{
    final float hue;

    BitmapDescriptor(float hue)
    {
        this.hue = hue;
    }
}
