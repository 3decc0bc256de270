/*
 * GPS menu actions. toString returns the display text, so Checkin prints "Check-In", while name()
 * still gives the constant name.
 */
package com.zenlano.rsl.interfaces.constants;

public enum GPSActions
{
    Checkin("Check-In")
    ,Checkout("Check-Out")
    ,MapCall("Map this Call")
    ,UndoCheckin("Undo Check-In")
    ,UndoCheckout("Undo Check-Out")
    ,GetGPSReadingForNonMappableAddress("Get GPS Reading for Non-Mappable Address")
    ;

    GPSActions(String text) { _text = text; }
    private String _text;

    @Override
    public String toString() { return _text; }
}
