/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps;

/**
 * Told when a map fragment's map can be used.
 */
public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
