package com.zenlano.android.ui.controls;

import com.zenlano.interfaces.events.IWoundMapTouchEvent;

import java.util.List;

/**
 * An image with touchable zones (TouchCanvas): shows an image, the zones laid over it, and reports
 * touched zones to its listener.
 */
public interface IWoundMap
{
    void loadImage(byte[] bmp, String fileType);

    void loadZones(List<ZoneRect> zones);

    /**
     * Whether the zone rectangles are drawn over the image.
     */
    void showZonesRect(Boolean show);

    /**
     * The listener is told of each zone that is touched.
     */
    void setTouchListener(IWoundMapTouchEvent listener);
}
