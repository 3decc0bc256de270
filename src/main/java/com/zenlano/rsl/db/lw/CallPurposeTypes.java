/*
 * Represents one type entry with a ROWID, cpid, description and active flag, plus a _checked flag
 * that the constructor does not take. The constructor fills the four other values directly.
 * setchecked and the other setters each store a value and then call updateLWState.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class CallPurposeTypes extends LWBase
{
    private Boolean _checked;
    private Integer _ROWID;
    private Character _active;
    private Integer _cpid;
    private String _description;

    public CallPurposeTypes(Integer _ROWID, Character _active, Integer _cpid, String _description)
    {
        this._ROWID = _ROWID;
        this._active = _active;
        this._cpid = _cpid;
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

    public Integer getcpid()
    {
        return this._cpid;
    }

    public void setcpid(Integer value)
    {
        this._cpid = value;
        updateLWState();
    }

    public String getdescription()
    {
        return this._description;
    }

    /**
     * Description is limited to 50 characters through checkLength, and null is stored without a
     * check.
     */
    public void setdescription(String value)
    {
        if (value != null)
        {
            checkLength("description", 50, value.length());
        }
        this._description = value;
        updateLWState();
    }

    public boolean getchecked()
    {
        // Not set by the constructor, so it counts as unchecked until set
        return this._checked != null && this._checked;
    }

    /**
     * Accepts null, which getchecked then reports as false, exactly as it reports an explicit
     * false.
     */
    public void setchecked(Boolean value)
    {
        this._checked = value;
        updateLWState();
    }
}
