/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Where to move the map's view: the area to show and the border around it, in pixels.
 */
public final class CameraUpdate
{
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding)
    {
        this.bounds = bounds;
        this.padding = padding;
    }
}
