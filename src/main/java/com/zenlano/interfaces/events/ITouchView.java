package com.zenlano.interfaces.events;

import com.zenlano.interfaces.structs.HPolygon;

import java.util.List;

/**
 * A view that draws a background image with touchable polygon zones, each call addressed by
 * backgroundID.
 */
public interface ITouchView
{
    /**
     * This method allows the user to overlay an image over the background of the touchview
     * as well as set a background image to be loaded
     * @param backgroundID
     * @param filename
     * @param overlayColorARGB
     */
    void loadImage(int backgroundID, String filename, int overlayColorARGB);
    
    /**
     * This method allows the user to load a different background image for the touchview
     * @param backgroundID
     * @param filename
     */
    void loadImage(int backgroundID, String filename);

    /**
     * The main worker method for managing the touchable polygon zones
     * @param backgroundID
     * @param zonelist : This is a list of polygons that are mapped to a fixed size bounding box
     */
    void setZones(int backgroundID, List<HPolygon> zonelist);
    
    /**
     * This is very handy for debugging when tuning the zones on the bitmap
     * @param backgroundID
     * @param makevisible : make the info zones outlines visible or invisible
     */
    void setBoundingBoxVisible(int backgroundID, boolean makevisible);

    /**
     * Turns touch handling for the zones of the given background on or off.
     */
    void setTouchable(final int backgroundID, final boolean makeTouchable);
}
