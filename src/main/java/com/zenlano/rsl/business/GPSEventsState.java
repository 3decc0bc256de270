/*
 * Gives each GPS checkin/checkout state an icon value, read through getIcon; CHECKOUT_COMPLETED
 * and CALL_CLOSED share one value.
 */
package com.zenlano.rsl.business;

public enum GPSEventsState
{
    CHECKIN_READY        (2907),
    CHECKIN_COMPLETED    (2909),
    CHECKOUT_COMPLETED   (2908),
    CALL_CLOSED          (2908);
        
    private GPSEventsState(final int icon)
    {
        this._icon = icon;
    }
    
    int _icon;

    public int getIcon() { return _icon; }
    
}
