/*
 * Holds one row of the Specialties table: ROWID, an active flag, a description in _desc and spid.
 * Each setter stores its value and calls updateLWState from LWBase, and no value is
 * length-checked.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Data container class for database table "Specialties"
 */
public class Specialties extends LWBase {

    private Integer _ROWID;
    private Character _active;
    private String _desc;
    private Integer _spid;

    public Specialties() {}
    
    /**
     * spid is a primitive int that is boxed into _spid, so passing a null Integer here throws a
     * NullPointerException during unboxing.
     */
    public Specialties(Integer ROWID,Character active, String desc,int spid) {

        _ROWID = ROWID;
        _active = active;
        _desc = desc;
        _spid = spid;
    }

    public Integer getROWID(){
        return _ROWID;
    }

    public void setROWID(Integer ROWID){
        _ROWID = ROWID;
        updateLWState();
    }

    public Character getactive(){
        return _active;
    }

    public void setactive(Character active){
        _active = active;
        updateLWState();
    }

    public String get_desc(){
        return _desc;
    }

    public void set_desc(String desc){
        _desc = desc;
        updateLWState();
    }

    public Integer get_spid(){
        return _spid;
    }

    /**
     * The setter name has a double underscore while the getter get_spid has one; callers must use
     * these names exactly as written.
     */
    public void set__spid(Integer spid){
        _spid = spid;
        updateLWState();
    }

}
