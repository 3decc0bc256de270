/*
 * Holds one row of the TimeCategories table: ROWID, tcid and a description. Setters store their
 * value and call updateLWState from LWBase, and description is first limited to 50 characters
 * through checkLength.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Data container class for database table "TimeCategories"
 */
public class TimeCategories extends LWBase {

    private Integer _ROWID;
    private String _description;
    private Integer _tcid;

    public TimeCategories() {}

    public TimeCategories(Integer ROWID, String description, Integer tcid) {

        _ROWID = ROWID;
        _description = description;
        _tcid = tcid;
    }

    public Integer getROWID(){
        return _ROWID;
    }

    public void setROWID(Integer ROWID){
        _ROWID = ROWID;
        updateLWState();
    }

    public String getdescription(){
        return _description;
    }

    public void setdescription(String description){
        if(description != null){
            // Skipped for null. Otherwise the limit is 50, a tighter limit than the 255 used for
            // descriptions in the other tables, and a 51-character value reaches checkLength with
            // 51 against 50.
            checkLength("description", 50, description.length());
        }
        _description = description;
        updateLWState();
    }

    public Integer gettcid(){
        return _tcid;
    }

    public void settcid(Integer tcid){
        _tcid = tcid;
        updateLWState();
    }

}
