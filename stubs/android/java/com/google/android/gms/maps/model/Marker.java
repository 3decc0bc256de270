/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps.model;

/**
 * A place marked on the map. Changes to its icon or info window are passed to the map that shows
 * it, so that the map can redraw the marker.
 */
public final class Marker
{
    /**
     * The map showing a marker; told when the marker must be drawn again or its info window
     * opened.
     */
    public interface Owner
    {
        void onMarkerChanged(Marker marker);

        void onShowInfoWindow(Marker marker);
    }

    private final Owner _owner;
    private final LatLng _position;
    private final String _title;
    private final String _snippet;
    private BitmapDescriptor _icon = BitmapDescriptorFactory.defaultMarker();
    private Object _tag;

    public Marker(Owner owner, MarkerOptions options)
    {
        _owner = owner;
        _position = options.getPosition();
        _title = options.getTitle();
        _snippet = options.getSnippet();
    }

    public LatLng getPosition()
    {
        return _position;
    }

    public String getTitle()
    {
        return _title;
    }

    public String getSnippet()
    {
        return _snippet;
    }

    public void setTag(Object tag)
    {
        _tag = tag;
    }

    public Object getTag()
    {
        return _tag;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        _icon = icon;
        _owner.onMarkerChanged(this);
    }

    /** The hue of the marker's icon, in degrees. */
    public float getIconHue()
    {
        return _icon.hue;
    }

    public void showInfoWindow()
    {
        _owner.onShowInfoWindow(this);
    }
}
