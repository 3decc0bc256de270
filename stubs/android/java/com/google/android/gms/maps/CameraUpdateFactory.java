/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes CameraUpdates.
 */
public final class CameraUpdateFactory
{
    private CameraUpdateFactory()
    {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
    {
        return new CameraUpdate(bounds, padding);
    }
}
