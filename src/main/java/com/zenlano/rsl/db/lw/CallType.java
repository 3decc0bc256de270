/*
 * Holds one type entry with a ROWID, ctid, description and active flag. The constructor assigns
 * all four values, and each setter stores a value and then calls updateLWState. The description
 * setter first passes its length to checkLength with a 50-character limit.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class CallType extends LWBase
{
    private Integer _ROWID;
    private Character _active;
    private Integer _ctid;
    private String _description;

    public CallType(Integer _ROWID, Character _active, Integer _ctid, String _description)
    {
        this._ROWID = _ROWID;
        this._active = _active;
        this._ctid = _ctid;
        this._description = _description;
    }

    public Integer getROWID()
    {
        return this._ROWID;
    }

    public void setROWID(Integer value)
    {
        this._ROWID = value;
        updateLWState();
    }

    public Character getactive()
    {
        return this._active;
    }

    public void setactive(Character value)
    {
        this._active = value;
        updateLWState();
    }

    public Integer getctid()
    {
        return this._ctid;
    }

    public void setctid(Integer value)
    {
        this._ctid = value;
        updateLWState();
    }

    public String getdescription()
    {
        return this._description;
    }

    public void setdescription(String value)
    {
        // Null bypasses the check. A 60-character text, for example, reaches checkLength as
        // ("description", 50, 60) before the field is replaced.
        if (value != null)
        {
            checkLength("description", 50, value.length());
        }
        this._description = value;
        updateLWState();
    }
}
