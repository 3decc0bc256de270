/*
 * Holds one discipline row: a row id, an active flag, a short code, a description and a discipline
 * id. Setters store their value and then call updateLWState. The code and description setters
 * first pass non-null text to checkLength, with limits of 4 and 50. The constructor assigns all
 * five fields with neither step.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class Disciplines extends LWBase
{
    public Disciplines() { }

    private Integer _ROWID;
    public Integer getROWID() { return _ROWID; }
    public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

    private Character _active;
    public Character getactive() { return _active; }
    public void setactive(Character val) { _active = val;  updateLWState(); }

    private String _code;
    public String getcode() { return _code; }
    public void setcode(String val) 
    {
        // A 5-character code reaches checkLength as ("code", 4, 5); null skips the check.
        if (val != null) checkLength("code", 4, val.length()); 
        _code = val;  updateLWState(); 
    }

    private String _description;
    public String getdescription() { return _description; }
    public void setdescription(String val) 
    {
        if (val != null) checkLength("description", 50, val.length()); 
        _description = val;  updateLWState(); 
    }

    private Integer _dscid;
    public Integer getdscid() { return _dscid; }
    public void setdscid(Integer val) { _dscid = val;  updateLWState(); }

    /**
     * Values given here bypass the 4- and 50-character checks applied by the setters.
     */
    public Disciplines(Integer ROWID,Character active,String code,String description,Integer dscid)
    {
        _ROWID = ROWID;

        _active = active;

        _code = code;

        _description = description;

        _dscid = dscid;

    }

};
