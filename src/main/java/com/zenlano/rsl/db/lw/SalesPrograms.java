/*
 * Holds one row of the SalesPrograms table in nullable wrapper fields, filled either all at once
 * by the full constructor or one field at a time by the setters. The constructor assigns fields
 * directly and calls neither updateLWState nor checkLength. Every setter stores its value and then
 * calls updateLWState, inherited from LWBase. Only description and title are length-checked before
 * being stored, at 255 and 64 characters.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Data container class for database table "SalesPrograms"
 */
public class SalesPrograms extends LWBase {

    private Integer _ROWID;
    private Character _active;
    private String _description;
    private HDateTime _enddate;
    private Character _priority;
    private String _smcomment;
    private Integer _spid;
    private HDateTime _startdate;
    private String _title;

    /**
     * Leaves all nine fields null, so callers fill the row through the setters, each of which
     * calls updateLWState.
     */
    public SalesPrograms() {}

    /**
     * Assigns all nine columns exactly as given, nulls included, and skips the length checks that
     * setdescription and settitle apply.
     */
    public SalesPrograms(Integer ROWID, Character active, String description, HDateTime enddate, Character priority,
                            String smcomment, Integer spid, HDateTime startdate, String title) {

        _ROWID = ROWID;
        _active = active;
        _description = description;
        _enddate = enddate;
        _priority = priority;
        _smcomment = smcomment;
        _spid = spid;
        _startdate = startdate;
        _title = title;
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
        // A null description skips the check and is stored as null. Otherwise checkLength receives
        // the field name, the limit 255 and the actual length, and the assignment below runs only
        // if that call returns normally.
        if(description != null){
            checkLength("description", 255, description.length());
        }
        _description = description;
        updateLWState();
    }

    public HDateTime getenddate(){
        return _enddate;
    }

    public void setenddate(HDateTime enddate){
        _enddate = enddate;
        updateLWState();
    }

    public Character getpriority(){
        return _priority;
    }

    public void setpriority(Character priority){
        _priority = priority;
        updateLWState();
    }

    public String getsmcomment(){
        return _smcomment;
    }

    public void setsmcomment(String smcomment){
        _smcomment = smcomment;
        updateLWState();
    }

    public Integer getspid(){
        return _spid;
    }

    public void setspid(Integer spid){
        _spid = spid;
        updateLWState();
    }

    public HDateTime getstartdate(){
        return _startdate;
    }

    public void setstartdate(HDateTime startdate){
        _startdate = startdate;
        updateLWState();
    }

    public String gettitle(){
        return _title;
    }

    public void settitle(String title){
        // Same pattern as setdescription with a 64-character limit: a 65-character title reaches
        // checkLength with a length of 65 against a limit of 64.
        if(title != null){
            checkLength("title", 64, title.length());
        }
        _title = title;
        updateLWState();
    }

}
