/*
 * GPS actions, each with the string stored for it, returned by getString.
 */
package com.zenlano.rsl.interfaces.constants;

public enum GPSActionType{CHECKIN("CHECKIN"), CHECKOUT("CHECKOUT");

    GPSActionType(String dbVal){
        _dbVal = dbVal;
    }

    String _dbVal;

    public String getString () { return _dbVal; }
}
