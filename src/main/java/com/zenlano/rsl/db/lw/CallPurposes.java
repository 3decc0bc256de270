/*
 * Holds one record joining the identifiers caid, cpid and cptype with acid, an active flag and
 * transType. None of the fields is text, so no setter runs a length check. Each setter simply
 * stores its value and calls the inherited updateLWState. Only the seven-argument constructor
 * exists, and it assigns fields without calling setters.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class CallPurposes extends LWBase
{
    private Integer _ROWID;
    private Integer _acid;
    private Character _active;
    private Long _caid;
    /**
     * _cpid is a Long here, while CallPurposeTypes keeps its cpid as an Integer. Matching the two
     * needs a numeric comparison such as longValue() ==, because Long.equals returns false for an
     * Integer.
     */
    private Long _cpid;
    private Integer _cptype;
    private Character _transType;

    public CallPurposes(Integer _ROWID, Integer _acid, Character _active, Long _caid, Long _cpid, Integer _cptype, Character _transType)
    {
        this._ROWID = _ROWID;
        this._acid = _acid;
        this._active = _active;
        this._caid = _caid;
        this._cpid = _cpid;
        this._cptype = _cptype;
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

    public void setacid(Integer Value)
    {
        this._acid = Value;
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

    public Long getcaid()
    {
        return this._caid;
    }

    public void setcaid(Long value)
    {
        this._caid = value;
        updateLWState();
    }

    public Long getcpid()
    {
        return this._cpid;
    }

    public void setcpid(Long value)
    {
        this._cpid = value;
        updateLWState();
    }

    public Integer getcptype()
    {
        return this._cptype;
    }

    public void setcptype(Integer Value)
    {
        this._cptype = Value;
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
