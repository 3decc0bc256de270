/*
 * Holds one row pairing two sets of columns. CD_ and D_ prefixes keep apart the ROWID, active and
 * delid values that both sides carry, while the unprefixed fields have no counterpart. Rows are
 * filled either by the full constructor or by the default constructor followed by setters. Each
 * setter stores its value and then calls the inherited updateLWState. The description setter first
 * passes the new length to checkLength.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class CallDeliverablesJoinDeliverables extends LWBase
{
    private Integer _CD_ROWID;
    private Integer _acid;
    private Character _CD_active;
    private Long _caid;
    private Long _CD_delid;
    private Integer _deltype;
    private Integer _quantity;
    private Character _transType;
    private Integer _D_ROWID;
    private Character _D_active;
    private Integer _D_delid;
    private String _description;

    /**
     * Assigns every field directly without calling any setter. A description longer than 50
     * characters therefore never reaches checkLength here, and updateLWState is not called during
     * construction.
     */
    public CallDeliverablesJoinDeliverables(Integer _CD_ROWID, Integer _acid, Character _CD_active, Long _caid, Long _CD_delid, Integer _deltype, Integer _quantity, Character _transType, Integer _D_ROWID, Character _D_active, Integer _D_delid, String _description)
    {
        this._CD_ROWID = _CD_ROWID;
        this._acid = _acid;
        this._CD_active = _CD_active;
        this._caid = _caid;
        this._CD_delid = _CD_delid;
        this._deltype = _deltype;
        this._quantity = _quantity;
        this._transType = _transType;
        this._D_ROWID = _D_ROWID;
        this._D_active = _D_active;
        this._D_delid = _D_delid;
        this._description = _description;
    }

    /**
     * Default constructor. Every property will be null.
     */
    public CallDeliverablesJoinDeliverables()
    {
    }

    public Integer getCD_ROWID()
    {
        return this._CD_ROWID;
    }

    public void setCD_ROWID(Integer value)
    {
        // The field is assigned before updateLWState runs, so the new value is already stored when
        // it is called; every setter in this class keeps that order.
        this._CD_ROWID = value;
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

    public Character getCD_active()
    {
        return this._CD_active;
    }

    public void setCD_active(Character value)
    {
        this._CD_active = value;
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

    /**
     * The CD_ side's delid is a Long while D_delid is an Integer, so comparing the two needs
     * unboxing or widening; Long.equals returns false for any Integer argument.
     */
    public Long getCD_delid()
    {
        return this._CD_delid;
    }

    public void setCD_delid(Long value)
    {
        this._CD_delid = value;
        updateLWState();
    }

    public Integer getdeltype()
    {
        return this._deltype;
    }

    public void setdeltype(Integer value)
    {
        this._deltype = value;
        updateLWState();
    }

    public Integer getquantity()
    {
        return this._quantity;
    }

    public void setquantity(Integer value)
    {
        this._quantity = value;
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

    public Integer getD_ROWID()
    {
        return this._D_ROWID;
    }

    public void setD_ROWID(Integer value)
    {
        this._D_ROWID = value;
        updateLWState();
    }

    public Character getD_active()
    {
        return this._D_active;
    }

    public void setD_active(Character value)
    {
        this._D_active = value;
        updateLWState();
    }

    public Integer getD_delid()
    {
        return this._D_delid;
    }

    public void setD_delid(Integer value)
    {
        this._D_delid = value;
        updateLWState();
    }

    public String getdescription()
    {
        return this._description;
    }

    public void setdescription(String value)
    {
        // A null description skips the check and is stored as null. Otherwise a 51-character
        // value, for example, reaches checkLength as ("description", 50, 51) before the field
        // changes, so if checkLength throws, the old description stays.
        if (value != null)
        {
            checkLength("description", 50, value.length());
        }
        this._description = value;
        updateLWState();
    }
}
