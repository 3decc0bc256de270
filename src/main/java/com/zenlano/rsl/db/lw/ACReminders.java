/*
 * Holds one reminder row as nullable boxed values plus a description string. Every setter calls
 * updateLWState() after assigning. Only description, the one string field, is passed to
 * checkLength with a limit of 255, and null skips that call.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class ACReminders extends LWBase
{
    private Integer _ROWID;
    private Integer _acid;
    private Character _active;
    private String _description;
    private HDateTime _rdate;
    private Long _rid;
    private Character _transType;

    /**
     * Leaves every field null without recording a state change.
     */
    public ACReminders()
    {
    }

    /**
     * Stores values directly, so the description given here is not passed to checkLength.
     */
    public ACReminders(final Integer ROWID, final Integer acid, final Character active, final String description, final HDateTime rdate, final Long rid, final Character transType)
    {
        super();
        _ROWID = ROWID;
        _acid = acid;
        _active = active;
        _description = description;
        _rdate = rdate;
        _rid = rid;
        _transType = transType;
    }

    public Integer getROWID()
    {
        return _ROWID;
    }

    public void setROWID(Integer value)
    {
        _ROWID = value;
        updateLWState();
    }
    public Integer getacid()
    {
        return _acid;
    }

    public void setacid(Integer value)
    {
        _acid = value;
        updateLWState();
    }
    public Character getactive()
    {
        return _active;
    }

    public void setactive(Character value)
    {
        _active = value;
        updateLWState();
    }
    public String getdescription()
    {
        return _description;
    }

    public void setdescription(String value)
    {
        // checkLength receives the column name, the limit 255 and the value's length before the
        // field changes.
        if(value != null) checkLength("description", 255, value.length());
        _description = value;
        updateLWState();
    }
    public HDateTime getrdate()
    {
        return _rdate;
    }

    public void setrdate(HDateTime value)
    {
        _rdate = value;
        updateLWState();
    }
    public Long getrid()
    {
        return _rid;
    }

    public void setrid(Long value)
    {
        _rid = value;
        updateLWState();
    }
    /**
     * The accessor names use lowercase transtype while the field is _transType.
     */
    public Character gettranstype()
    {
        return _transType;
    }

    /**
     * Accepts any Character or null, then records the change like the other setters.
     */
    public void settranstype(Character value)
    {
        _transType = value;
        updateLWState();
    }

}
