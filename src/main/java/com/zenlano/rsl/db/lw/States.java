/*
 * Holds one row of the States table as a read-only value. The single constructor sets all four
 * fields, and since the class is final and has no setters, nothing in it changes them or calls
 * updateLWState afterwards.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Data container class for database table "States"
 */
public final class States extends LWBase {

    private Integer _ROWID;
    private Character _active;
    private String _Description;
    private Integer _StateID;

    /**
     * The only constructor, so every instance gets its values here and any of them may be null.
     */
    public States(Integer ROWID, Character active, String Description, Integer StateID) {

        _ROWID = ROWID;
        _active = active;
        _Description = Description;
        _StateID = StateID;
    }

    public Integer getROWID(){
        return _ROWID;
    }

    public Character getactive(){
        return _active;
    }

    public String getDescription(){
        return _Description;
    }

    public Integer getStateID(){
        return _StateID;
    }

}
