/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker shows: its place, title and snippet.
 */
public final class MarkerOptions
{
    private LatLng _position;
    private String _title;
    private String _snippet;

    public MarkerOptions position(LatLng position)
    {
        _position = position;
        return this;
    }

    public MarkerOptions title(String title)
    {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        _snippet = snippet;
        return this;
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
}
