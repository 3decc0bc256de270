/*
 * GPS reading sources, each with the string stored for it, returned by getString.
 */
package com.zenlano.rsl.interfaces.constants;

public enum GPSReadingType{
    Call("CALLS"), NonVisitTime("NVT");

    GPSReadingType(String dbVal){
        _dbVal = dbVal;
    }

    String _dbVal;

    public String getString () { return _dbVal; }
}
