/*
 * Holds one deliverable of a call, with its acid, caid, delid, deltype, quantity, an active flag
 * and a transaction type. The constructor is the only way to set them: there are no setters, so
 * this class never calls updateLWState.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Deliverable handed out on a call. recordActive is read under the name "active", as the
 * query selects it.
 */
public class CallDeliverables extends LWBase
{
    private Integer _ROWID;
    private Integer _acid;
    private Character _active;
    private Long _caid;
    private Long _delid;
    private Integer _deltype;
    /**
     * A boxed Integer, so a row may carry a null quantity, and unboxing that null throws a
     * NullPointerException.
     */
    private Integer _quantity;
    private Character _transType;

    public CallDeliverables(Integer _ROWID, Integer _acid, Character _active, Long _caid, Long _delid, Integer _deltype, Integer _quantity, Character _transType)
    {
        this._ROWID = _ROWID;
        this._acid = _acid;
        this._active = _active;
        this._caid = _caid;
        this._delid = _delid;
        this._deltype = _deltype;
        this._quantity = _quantity;
        this._transType = _transType;
    }

    public Integer getROWID()
    {
        return this._ROWID;
    }

    public Integer getacid()
    {
        return this._acid;
    }

    public Character getactive()
    {
        return this._active;
    }

    public Long getcaid()
    {
        return this._caid;
    }

    public Long getdelid()
    {
        return this._delid;
    }

    public Integer getdeltype()
    {
        return this._deltype;
    }

    public Integer getquantity()
    {
        return this._quantity;
    }

    public Character gettransType()
    {
        return this._transType;
    }
}
