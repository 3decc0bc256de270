/*
 * Carries the values of one expense row: amount, vendor, reason, type and several identifiers. The
 * only constructor takes all ten values positionally and assigns them as given. Setters then
 * change single values, each storing the value and calling the inherited updateLWState. The two
 * text setters pass their input length to checkLength with a 30-character limit.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class CallExpenses extends LWBase
{
    private Integer _ROWID;
    private Integer _acid;
    private Character _active;
    private Double _amount;
    private Long _caid;
    private Long _expid;
    private Integer _exptype;
    private String _reason;
    private Character _transType;
    private String _vendor;

    /**
     * No default constructor is declared, so every instance is built here. Fields are written
     * directly, bypassing the length checks in setreason and setvendor.
     */
    public CallExpenses(Integer _ROWID, Integer _acid, Character _active, Double _amount, Long _caid, Long _expid, Integer _exptype, String _reason, Character _transType, String _vendor)
    {
        this._ROWID = _ROWID;
        this._acid = _acid;
        this._active = _active;
        this._amount = _amount;
        this._caid = _caid;
        this._expid = _expid;
        this._exptype = _exptype;
        this._reason = _reason;
        this._transType = _transType;
        this._vendor = _vendor;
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

    public Character getactive()
    {
        return this._active;
    }

    public void setactive(Character value)
    {
        this._active = value;
        updateLWState();
    }

    public Double getamount()
    {
        return this._amount;
    }

    /**
     * The amount is a boxed Double with no sign or range check, so null and negative values are
     * stored as given.
     */
    public void setamount(Double value)
    {
        this._amount = value;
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

    public Long getexpid()
    {
        return this._expid;
    }

    public void setexpid(Long value)
    {
        this._expid = value;
        updateLWState();
    }

    public Integer getexptype()
    {
        return this._exptype;
    }

    public void setexptype(Integer value)
    {
        this._exptype = value;
        updateLWState();
    }

    public String getreason()
    {
        return this._reason;
    }

    public void setreason(String value)
    {
        // Null skips the check and clears the reason. A 31-character string reaches checkLength as
        // ("reason", 30, 31) before the assignment, so if checkLength throws, the previous reason
        // is kept.
        if (value != null)
        {
            checkLength("reason", 30, value.length());
        }
        this._reason = value;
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

    public String getvendor()
    {
        return this._vendor;
    }

    public void setvendor(String value)
    {
        if (value != null)
        {
            checkLength("vendor", 30, value.length());
        }
        this._vendor = value;
        updateLWState();
    }
}
