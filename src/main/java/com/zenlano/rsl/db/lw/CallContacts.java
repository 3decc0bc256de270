/*
 * Holds one contact linked to a call: acid, caid, conid, contactid, a record-active flag and a
 * transaction type. Unlike the other call row classes shown, every field has a setter, and each
 * stores its value and then calls updateLWState. A no-argument constructor lets a row be filled
 * one setter at a time.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Contact attached to a call; contactid is the office or facility contact's conid.
 */
public class CallContacts extends LWBase
{
    /**
     * All fields are boxed, so a row built with the no-argument constructor reads null everywhere
     * until set; conid is a Long while contactid is an Integer.
     */
    private Integer _ROWID;
    private Integer _acid;
    private Long _caid;
    private Long _conid;
    private Integer _contactid;
    private Character _recordActive;
    private Character _transType;

    public CallContacts()
    {
    }

    /**
     * Assigns the seven values directly, without updateLWState.
     */
    public CallContacts(Integer _ROWID, Integer _acid, Long _caid, Long _conid, Integer _contactid, Character _recordActive, Character _transType)
    {
        this._ROWID = _ROWID;
        this._acid = _acid;
        this._caid = _caid;
        this._conid = _conid;
        this._contactid = _contactid;
        this._recordActive = _recordActive;
        this._transType = _transType;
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

    public Integer getacid()
    {
        return this._acid;
    }

    public void setacid(Integer value)
    {
        this._acid = value;
        updateLWState();
    }

    public Long getcaid()
    {
        return this._caid;
    }

    public void setcaid(Long value)
    {
        this._caid = value;
        updateLWState();
    }

    public Long getconid()
    {
        return this._conid;
    }

    public void setconid(Long value)
    {
        this._conid = value;
        updateLWState();
    }

    public Integer getcontactid()
    {
        return this._contactid;
    }

    public void setcontactid(Integer value)
    {
        this._contactid = value;
        updateLWState();
    }

    public Character getrecordActive()
    {
        return this._recordActive;
    }

    public void setrecordActive(Character value)
    {
        this._recordActive = value;
        updateLWState();
    }

    public Character gettransType()
    {
        return this._transType;
    }

    public void settransType(Character value)
    {
        this._transType = value;
        updateLWState();
    }
}
