/*
 * Holds one row of the ServiceLines table: slid, an integer type, an active flag and a
 * description. The setters store their value and call updateLWState from LWBase, and the
 * description setter first limits the value to 255 characters through checkLength. toString shows
 * the description, so an instance displays as its text.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Data container class for database table "ServiceLines"
 */
public class ServiceLines extends LWBase {

    private Integer _ROWID;
    private Character _active;
    private String _description;
    private Integer _slid;
    private Integer _type;

    public ServiceLines() {}

    public ServiceLines(Integer ROWID, Character active, String description, Integer slid, Integer type) {

        _ROWID = ROWID;
        _active = active;
        _description = description;
        _slid = slid;
        _type = type;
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

    public String getdescription(){
        return _description;
    }

    public void setdescription(String description){
        // A null description bypasses checkLength. Otherwise the value is stored only if
        // checkLength returns normally for its length against 255.
        if(description != null){
            checkLength("description", 255, description.length());
        }
        _description = description;
        updateLWState();
    }

    public Integer getslid(){
        return _slid;
    }

    public void setslid(Integer slid){
        _slid = slid;
        updateLWState();
    }

    public Integer gettype(){
        return _type;
    }

    public void settype(Integer type){
        _type = type;
        updateLWState();
    }

    @Override
    public String toString() {
      // Returns _description directly, so a default-constructed instance returns null, which
      // string concatenation renders as "null".
      return _description;
    }
}
